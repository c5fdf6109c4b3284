/*
 * Declares an empty class that only implements the D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D interface.
 */
package com.lantelio.jintegra;

class RpcHeaderProvider implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
}
