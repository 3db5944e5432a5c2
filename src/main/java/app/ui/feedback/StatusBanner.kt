/*
 * Holds one banner's spacing, text-size resource ids, colors, shapes and typography, and the
 * composables that draw with them. BannerContent wraps its content in a MaterialTheme that uses
 * the dark or light scheme. MessageText, ContextText and WarningIconWithText each resolve a
 * dimension resource and turn it into a font size through dpToSp, which reads LocalDensity and so
 * works only inside a composition. AndroidButton hosts a platform Button through AndroidView.
 * applyWindowInsets stands apart from these: on API 35 and above it pads the activity's content
 * view by the system bar insets.
 */
package app.ui.feedback

import android.app.Activity
import android.os.Build
import android.view.View

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Text
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import app.R

internal object StatusBanner {
    /**
     * Shared spacing steps: ContextText uses smallSpacing as its default top padding, and
     * MessageText uses mediumSpacing.
     */
    val smallSpacing = 8.dp
    val mediumSpacing = 16.dp
    val largeSpacing = 32.dp

    // ==========================================================================
    // 常量定义 - 字号资源 (R.dimen)
    // ==========================================================================

    private val titleTextSize = R.dimen.title_text_size
    /**
     * These fields hold resource ids, not sizes, so dimensionResource reads the actual Dp again in
     * each composition and follows the current resource configuration.
     */
    private val bodyTextSize = R.dimen.body_text_size
    val captionTextSize = R.dimen.caption_text_size
    private val accentTextSize = R.dimen.accent_text_size

    // ==========================================================================
    // 颜色方案
    // ==========================================================================

    private val primaryColor = Color(0xFF073042)
    private val secondaryColor = Color(0xFF4285F4)
    private val tertiaryColor = Color(0xFFD7EFFE)
    private val surfaceColor = Color(0xFFEFF7CF)

    /**
     * Colors not passed here keep the lightColors defaults, and the surface color is the same in
     * both schemes.
     */
    private val lightColorScheme = lightColors(
        primary = primaryColor,
        surface = secondaryColor,
        onPrimary = surfaceColor,
        onSurface = primaryColor,
    )

    /**
     * Colors not passed here keep the darkColors defaults.
     */
    private val darkColorScheme = darkColors(
        primary = tertiaryColor,
        surface = secondaryColor,
        onPrimary = primaryColor,
        onSurface = Color.White,
    )

    /**
     * A 0.dp radius gives square corners to components that use the large shape.
     */
    private val cornerShapes = Shapes(
        small = RoundedCornerShape(4.dp),
        medium = RoundedCornerShape(8.dp),
        large = RoundedCornerShape(0.dp),
    )

    /**
     * Only body1 is set, so every other text style keeps the Typography defaults, and the Text
     * calls below that pass an explicit fontSize override body1's 16.sp.
     */
    private val typographyStyles = Typography(
        body1 = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.Default,
        ),
    )

    /**
     * Window Insets 处理 - Android 15+ 适配
     */
    fun applyWindowInsets(activity: Activity) {
        // 35 = Android 15
        if (Build.VERSION.SDK_INT >= 35) {
            // The listener is attached only when SDK_INT is 35 or higher, so on older versions
            // this method adds no padding at all.
            ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById<View>(android.R.id.content)) { view, insets ->
                getWindowInsetListener(view, insets)
            }
        }
    }

    // ==========================================================================
    // Banner内容容器
    // ==========================================================================
    @Composable
    fun BannerContent(
        useDarkTheme: Boolean = isSystemInDarkTheme(),
        content: @Composable () -> Unit,
    ) {
        // useDarkTheme is read when this is called, so its default follows the system dark setting
        // at that point.
        MaterialTheme(
            colors = if (useDarkTheme) darkColorScheme else lightColorScheme,
            shapes = cornerShapes,
            typography = typographyStyles,
            content = content,
        )
    }

    // ==========================================================================
    // 文本组件
    // ==========================================================================
    @Composable
    fun MessageText(msg: String) {
        // The text color is always white, whichever scheme BannerContent picked, and the top
        // padding is 16.dp.
        Text(
            text = msg,
            modifier = Modifier
                .padding(top = mediumSpacing),
            color = Color.White,
            fontSize = dpToSp(dimensionResource(bodyTextSize)),
            fontWeight = FontWeight.Bold,
        )
    }

    @Composable
    fun ContextText(
        contextTitle: String,
        color: Color = Color.Gray,
        Padding: Dp = smallSpacing,
    ) {
        // The Padding argument sets only the top padding, which is 8.dp unless a caller passes
        // another value.
        Text(
            text = contextTitle,
            modifier = Modifier
                .padding(top = Padding),
            color = color,
            fontSize = dpToSp(dimensionResource(captionTextSize)),
        )
    }

    // ==========================================================================
    // 按钮组件
    // ==========================================================================
    @Composable
    fun AndroidButton(
        textString: String,
        modifier: Modifier = Modifier,
        onButtonClick: View.OnClickListener,
    ) {
        // The factory builds the Button once when the node enters composition, and the semantics
        // role is set on the Compose wrapper node rather than on the Button itself.
        AndroidView(
            factory = { context ->
                android.widget.Button(context)
            },
            modifier = modifier
                .semantics { role = Role.Button },
            // 每次重组时更新背景、文字与点击事件
            update = { button ->
                button.setBackgroundResource(R.drawable.ic_sys_refresh)
                button.text = textString
                button.setOnClickListener(onButtonClick)
            },
        )
    }

    // ==========================================================================
    // 警告组件
    // ==========================================================================
    @Composable
    fun WarningIconWithText(
        messageResId: Int,
    ) {
        // The icon and the message sit side by side and are centered vertically.
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.icons8_warning),
                contentDescription = "Warning Image",
            )

            // Because dpToSp divides by the font scale, a 20dp dimension at font scale 2 becomes
            // 10sp, which is drawn 20dp tall, so this size ignores the user's font scale.
            Text(
                text = stringResource(messageResId),
                color = colorResource(R.color.warning_text),
                fontSize = dpToSp(dimensionResource(titleTextSize)),
            )
        }
    }

    // dp 转 sp，用于字号
    @Composable
    fun dpToSp(value: Dp): TextUnit = with(LocalDensity.current) { value.toSp() }
}

private fun getWindowInsetListener(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    // These are the system bar insets only, one value for each edge.
    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
    // This replaces any padding the content view already had with the four inset values.
    view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
    // Returning CONSUMED stops the insets from reaching child views, so they don't apply the same
    // padding a second time.
    return WindowInsetsCompat.CONSUMED
}
