/*
 * Two Compose screens, each rendered inside SitePage under a KrilihHeader. PacksScreen shows the
 * header followed by PackPanels. LawScreen stacks the header and a bordered white card in a
 * vertically scrolling column. The card hosts an Android WebView that displays fixed right-to-left
 * HTML, headed by the localized law title.
 */
package ma.krilih.app.ui.screens

import android.webkit.WebView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import ma.krilih.app.R
import ma.krilih.app.ui.components.KrilihHeader
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.theme.KrilihPalette

@Composable
fun PacksScreen() {
    SitePage {
        KrilihHeader(stringResource(R.string.packs), "HOMESITE.example")
        PackPanels()
    }
}

@Composable
fun LawScreen() {
    // The context is read during composition so the factory lambda, which runs later, can fill the
    // HTML heading from the same string resource as the header.
    val context = LocalContext.current
    SitePage {
        // The column scrolls because the header plus a card fixed at 620dp tall can exceed the
        // screen height.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            KrilihHeader(stringResource(R.string.moroccan_law), "HOMESITE.example")
            Card(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(3.dp),
                border = BorderStroke(1.dp, KrilihPalette.border),
            ) {
                // The factory builds and loads the WebView once. Since update is empty,
                // recomposition never reloads the page, so the heading keeps its first text until
                // the view is recreated.
                AndroidView(factory = { ctx ->
                    WebView(ctx).apply {
                        // The page is static markup, so no scripts are needed.
                        settings.javaScriptEnabled = false
                        // The base URL becomes the page origin for resolving relative links, and
                        // the null history URL leaves the back history without a real address.
                        loadDataWithBaseURL("https://homesite.example", """
                            <div style="direction:rtl;font-family:Cairo,Tajawal,sans-serif;color:#172033;line-height:2;padding:18px;background:white">
                            <h1 style="color:#2563EB">${context.getString(R.string.moroccan_law)}</h1>
                            <p>يجمع هذا الدليل الأسئلة الأكثر تكرارا حول المنازعات الأسرية في المغرب.</p>
                            <p><strong>ملاحظة:</strong> هذه المعلومات للتثقيف والإرشاد العام، وليست بديلا عن استشارة محام أو مرجع قانوني رسمي.</p>
                            </div>
                        """.trimIndent(), "text/html", "UTF-8", null)
                    }
                }, modifier = Modifier.fillMaxWidth().height(620.dp), update = {})
            }
        }
    }
}
