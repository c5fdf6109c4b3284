package com.lantelio.jintegra;

/**
 * Marker type used to look up header constants.
 */
class RpcAuthVariant implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
}
