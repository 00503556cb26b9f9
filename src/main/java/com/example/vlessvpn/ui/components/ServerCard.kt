/*
 * Stateless card for one server link: all data and actions come from parameters. The active card
 * is marked selected in semantics and tinted with the primary container colour. Its row shows the
 * label, then either a spinner while a ping runs or a ping button, then a delete button only when
 * onDelete is given.
 */
package com.example.vlessvpn.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
fun ServerCard(
    label: String,
    link: String,
    isActive: Boolean,
    ping: Long?,
    isPingLoading: Boolean,
    onClick: () -> Unit,
    onDelete: (() -> Unit)?,
    onPing: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    Card(
        onClick = onClick,
        modifier = Modifier.semantics { selected = isActive },
        colors = CardDefaults.cardColors(containerColor = if (isActive) colors.primaryContainer else colors.surfaceVariant)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the label take whatever width the trailing controls leave.
            Text(label, Modifier.weight(1f))
            if (isPingLoading) {
                CircularProgressIndicator(Modifier.size(20.dp))
            } else {
                // A null ping shows a dash, whether it was never measured or got no answer. The
                // dash is itself the button that starts a ping.
                TextButton(onClick = onPing) { Text(ping?.let { "$it мс" } ?: "—") }
            }
            if (onDelete != null) IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Удалить") }
        }
    }
}
