package com.fenrorex.idphoto.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fenrorex.idphoto.webview.WebViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;

/**
 * The browser's part under Robolectric, where no page loads: it reads the page a WebView was last
 * told to load from the stub server and follows one of its links by handing the link's address to
 * the WebView's client, as the browser does when the user taps it.
 */
final class Browser {
    private static final Pattern LINK = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>");

    private Browser() {
    }

    /** A page opened as WebViewActivity.getIntent(activity, url) opens it, on the phone. */
    static WebViewActivity open(String url) {
        return (WebViewActivity) Host.start(new Intent(Host.device(), WebViewActivity.class).putExtra("url", url));
    }

    /** A page of the stub server, e.g. "main" for idphoto/view/main.php. */
    static String page(String name) {
        return Host.SERVER.baseUrl() + "idphoto/view/" + name + ".php";
    }

    /** The address of the link whose text is {@code text} on the page {@code view} shows. */
    static String link(WebView view, String text) {
        String url = shadowOf(view).getLastLoadedUrl();
        Matcher m = LINK.matcher(html(url));
        while (m.find()) {
            if (unescape(m.group(2)).equals(text)) return unescape(m.group(1));
        }
        throw new AssertionError("no link \"" + text + "\" on " + url);
    }

    /** The user taps the link; returns what the client answered (true: the app took it). */
    static boolean tap(WebView view, String text) {
        return go(view, link(view, text));
    }

    /** The page asks to go to {@code url}, as a link or a script would. */
    static boolean go(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** The page {@code view} was told to load has finished loading. */
    static void finished(WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /** The text of the toast shown last (the app's toasts carry their own view), or null. */
    static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        android.widget.TextView text = toast.getView().findViewById(com.fenrorex.idphoto.R.id.text);
        return text.getText().toString();
    }

    static String html(String url) {
        return new String(bytes(url), StandardCharsets.UTF_8);
    }

    static byte[] bytes(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + url, e);
        }
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
