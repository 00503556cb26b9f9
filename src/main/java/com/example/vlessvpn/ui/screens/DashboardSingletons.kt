/*
 * Holds the dashboard's fixed UI pieces (Russian button labels, dialog titles, tab labels, icons
 * and empty-list placeholders) as composable lambdas stored in vals of a Kotlin object. Each
 * lambda is therefore created once, and callers pass the same instance on every recomposition.
 * Each receiver type matches the slot it plugs into: RowScope for button content, LazyItemScope
 * for lazy-list items, and none for title, tab or icon slots. None of the lambdas captures state,
 * and theme colours are read only when a lambda is invoked.
 */
package com.example.vlessvpn.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.vlessvpn.R

/** Shared composable lambdas of the dashboard screen that capture no state. */
internal object DashboardSingletons {
    /**
     * The RowScope receiver lets this be passed directly as button content. The Text inside does
     * not use the row scope itself.
     */
    internal val downloadLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Скачать")
        }

    internal val laterLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Позже")
        }

    /**
     * The plain no-receiver type fits title or label slots that take a bare composable, such as a
     * dialog title.
     */
    internal val updateTitle: @Composable () -> Unit =
        @Composable {
            Text("Доступно обновление")
        }

    internal val importLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Импорт")
        }

    internal val cancelLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Отмена")
        }

    internal val importTitle: @Composable () -> Unit =
        @Composable {
            Text("Импорт подписки")
        }

    internal val subscriptionUrlLabel: @Composable () -> Unit =
        @Composable {
            Text("URL подписки")
        }

    /**
     * The tint is read from MaterialTheme inside the lambda, so this single stored instance still
     * follows whichever theme is active where it is composed. At 28dp it is larger than the other
     * icons here, which use 20 or 24dp.
     */
    internal val settingsIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Default.Settings,
                contentDescription = "Настройки",
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }

    /**
     * The drawable is resolved through painterResource each time this composes. No tint is given,
     * so the icon uses the default content colour of its surroundings.
     */
    internal val pasteIcon: @Composable RowScope.() -> Unit =
        @Composable {
            Icon(
                painter = painterResource(R.drawable.ic_paste),
                contentDescription = "Вставить из буфера",
                modifier = Modifier.size(24.dp),
            )
        }

    internal val qrCodeIcon: @Composable RowScope.() -> Unit =
        @Composable {
            Icon(
                painter = painterResource(R.drawable.ic_qr_code),
                contentDescription = "Сканировать QR-код",
                modifier = Modifier.size(24.dp),
            )
        }

    /**
     * The three tab labels (this one and the two below) share a 14sp bold style, so they look
     * uniform wherever they are used together.
     */
    internal val serversTab: @Composable () -> Unit =
        @Composable {
            Text(
                text = "Серверы",
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }

    internal val externalTab: @Composable () -> Unit =
        @Composable {
            Text(
                text = "Внешние",
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }

    internal val logsTab: @Composable () -> Unit =
        @Composable {
            Text(
                text = "Логи",
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * This uses the same Refresh vector as refreshIcon below. Only the contentDescription differs,
     * and that is what accessibility services read out to tell the two buttons apart.
     */
    internal val pingAllIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Default.Refresh,
                contentDescription = "Проверить все пинги",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }

    internal val importIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = "Импорт подписки",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }

    /**
     * The LazyItemScope receiver lets this be supplied as the content of a single lazy-list item.
     * The box spans the full width at a fixed 150dp height, so the centred message keeps its space
     * even though the list has no other rows.
     */
    internal val emptyServers: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "Список серверов пуст",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                )
            }
        }

    internal val refreshIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Default.Refresh,
                contentDescription = "Обновить списки",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }

    /**
     * This and shareLabel below use the same RowScope button-content shape as the other labels in
     * this object.
     */
    internal val copyLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Скопировать")
        }

    internal val shareLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Поделиться")
        }

    /**
     * Same layout as emptyServers (full width, 150dp high, centred, onSurfaceVariant colour), but
     * the text is set at 12sp instead of 14sp.
     */
    internal val emptyLogs: @Composable LazyItemScope.() -> Unit =
        @Composable {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "Логи отсутствуют",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
        }
}
