/* Server stand-in: waybill methods. */
package com.dalrera.server;

class WaybillEndpoints {

    static void register(final StandInServer server) {
    }
}
