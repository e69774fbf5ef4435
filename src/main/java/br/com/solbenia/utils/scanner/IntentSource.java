package br.com.solbenia.utils.scanner;

/**
 * The source of the intent that a scan originated from or is being returned to
 * the caller via.
 */
enum IntentSource { NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE }
