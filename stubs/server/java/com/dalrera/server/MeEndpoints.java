/* Server stand-in: me methods. */
package com.dalrera.server;

class MeEndpoints {

    static void register(final StandInServer server) {
    }
}
