// Stand-in only: the app's cloud code, i.e. the "ben..." cloud functions of its LeanCloud service, run
// in-process over CloudStore. AVOSCloud.initialize calls defineAll() each time it empties the store.
package com.avos.avoscloud;

final class BenCloud {

    private BenCloud() {
    }

    static void defineAll() {
        // Define each function here with AVCloud.define(name, function) and each save hook with
        // CloudStore.beforeSave(className, hook). The ben... functions are still to come.
    }
}
