package mam.reader.ilibrary.webview

/**
 * The helper for opening pages in a browser tab. WebViewAct keeps one but shows every page in its
 * own WebView, so the helper needs no members yet.
 */
class CustomTabHelper
