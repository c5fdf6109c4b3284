package com.lantelio.jintegra;

/**
 * The constants of the DCE-RPC common header, by index.
 */
interface IRpcCommonHeader {
    /**
     * For example, InternalInstanciator's table gives 5 for index 22.
     */
    int getValue(int index);
}
