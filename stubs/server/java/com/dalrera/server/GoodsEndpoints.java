/* Server stand-in: goods methods. */
package com.dalrera.server;

class GoodsEndpoints {

    static void register(final StandInServer server) {
    }
}
