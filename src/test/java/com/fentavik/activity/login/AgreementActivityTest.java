/*
 * Checks the two ways an agreement page opens. In the first, AgreementActivity is built directly
 * from an intent that carries a type and a title. In the second, the privacy link in the register
 * screen's agreement text starts a WebViewActivity. Both tests read the title bar through title()
 * and the loaded address from the WebView's shadow.
 */
package com.fentavik.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    /**
     * Used on both AgreementActivity and WebViewActivity, so both screens must lay out
     * tv_title_bar_title, or the cast and read fail.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title_bar_title)).getText().toString();
    }

    @Test
    public void theServiceAgreementOpensInItsPage() {
        // The type extra selects which agreement is loaded; type 1 is expected to load the service
        // agreement page. The title extra is shown unchanged in the title bar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class)
                .putExtra("type", 1).putExtra("title", "服务协议");
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        assertEquals("服务协议", title(agreement));
        assertEquals("https://www.service.example/weixin/act/serviceagree.aspx",
                shadowOf((WebView) agreement.findViewById(R.id.wv_agreement_activity)).getLastLoadedUrl());
    }

    @Test
    public void theRegisterScreensPrivacyLinkOpensTheWebPage() {
        // Resets the backend state and the tap guard before the register screen is built.
        Accounts.start();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        TextView links = regist.findViewById(R.id.tv_regist_agreement);
        Spanned text = (Spanned) links.getText();
        // The agreement text holds several clickable spans. Only the span that starts at the last
        // 《 bracket is clicked, and the test takes that span to be the privacy link.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.getSpanStart(span) == text.toString().lastIndexOf("《")) {
                span.onClick(links);
            }
        }
        // Accounts.next asserts that the click started a WebViewActivity, then builds that
        // activity from the same intent.
        WebViewActivity page = Accounts.next(regist, WebViewActivity.class);
        assertEquals("隐私保护声明", title(page));
        assertEquals("https://www.portal.example/app/privacy/detail.aspx",
                shadowOf((WebView) page.findViewById(R.id.wv_web_view)).getLastLoadedUrl());
    }
}
