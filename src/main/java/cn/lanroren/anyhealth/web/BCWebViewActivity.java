package cn.lanroren.anyhealth.web;

/**
 * 体检报告、解读、方案的网页 (extra "url"), shown as WebViewActivity shows any page.
 */
public class BCWebViewActivity extends WebViewActivity {
}
