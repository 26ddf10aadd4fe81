/*
 * Registers the app's nine AVObject subclasses with the LeanCloud SDK, initializes the SDK, and
 * reports the running application's client type.
 */
package com.zalvenex.commonlib.network;

import android.content.Context;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.datamodel.Ads;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.datamodel.Delivery;
import com.zalvenex.commonlib.datamodel.Enterprise;
import com.zalvenex.commonlib.datamodel.LogisticsCenter;
import com.zalvenex.commonlib.datamodel.Quote;
import com.zalvenex.commonlib.datamodel.Truck;
import com.zalvenex.commonlib.ui.BenbenApplication;

public final class PubHelper {

    // the three apps share one LeanCloud service
    public static void initializeAVCloud(Context ctx, BenbenApplication.clientType type) {
        // The subclasses are registered before initialize, so backend objects of these classes
        // come back as the typed classes that the data model's casts, such as (Truck)
        // get("truck"), rely on.
        AVObject.registerSubclass(Address.class);
        AVObject.registerSubclass(Ads.class);
        AVObject.registerSubclass(BBUser.class);
        AVObject.registerSubclass(Broadcast.class);
        AVObject.registerSubclass(Delivery.class);
        AVObject.registerSubclass(Enterprise.class);
        AVObject.registerSubclass(LogisticsCenter.class);
        AVObject.registerSubclass(Quote.class);
        AVObject.registerSubclass(Truck.class);
        AVOSCloud.initialize(ctx, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
    }

    public static BenbenApplication.clientType getClientType() {
        // Delegates to the BenbenApplication instance.
        return BenbenApplication.getInstance().getClientType();
    }
}
