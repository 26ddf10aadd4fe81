/*
 * Shows one broadcast message: its content and a publisher cell. The broadcast is the object a
 * caller put under "activity_param" in the application's intentParam map before starting this
 * screen. Tapping the publisher opens the detail page of either the publishing logistics center or
 * the publishing user.
 */
package com.zalvenex.commonlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

public class ActivityMessageDetail extends BenbenBaseActivity {
    Broadcast broadcast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
        // The object must already be in intentParam; initUI reads it straight away.
        broadcast = (Broadcast) BenbenApplication.getInstance().intentParam.get("activity_param");
		initUI();
	}

	LinearLayout ll_publisher;
	TextView tvContent;
	void initUI() {
		findViewById(R.id.backbtn).setOnClickListener(this);
        ll_publisher = (LinearLayout)findViewById(R.id.message_publisher);
        ll_publisher.setOnClickListener(this);
        tvContent = (TextView)findViewById(R.id.message_content);

        Globalhelp.updateCellTitle( ll_publisher, "发布者");

        // With a logistics-center publisher the cell reads "center(user)", e.g. "A(B)" for center
        // A and user B. With only a user it shows the user's name, and with neither the content is
        // left unset.
        if(  broadcast.getPublisherLC() != null )
            Globalhelp.updateCellContent( ll_publisher, Globalhelp.checkNull( broadcast.getPublisherLC().getName()) + "("+ Globalhelp.checkNull( broadcast.getPublisherUser().getName() ) + ")");
        else  if(  broadcast.getPublisherUser() != null )
            Globalhelp.updateCellContent( ll_publisher,  Globalhelp.checkNull(  broadcast.getPublisherUser().getName() ));

        tvContent.setText(broadcast.getContent());
	}

    @Override
    public void onClick(View v) {
        // The base handler takes care of the back button.
        super.onClick(v);
        int resid = v.getId();
        if( resid == R.id.message_publisher )
        {
            // Without a center, the publisher opens as a driver detail and the user object is
            // passed through intentParam. With a center, it opens as a logistics-department detail
            // and the center is passed instead. Each case sends a different boolean array as the
            // extra.
            if( broadcast.getPublisherLC() == null) {
                Intent intent = new Intent(this, ActivityCommon.class);
                intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_DRIVER_DETAIL));
                boolean[] ret = {false};
                intent.putExtra("activity_param", ret);
                BenbenApplication.getInstance().intentParam.put("activity_param", broadcast.getPublisherUser());
                activityIn(intent);
            }else
            {
                Intent intent = new Intent(this, ActivityCommon.class);
                intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.TOTAL_WULIUBU_DETAIL));
                intent.putExtra("activity_param", new boolean[] {false,true});
                BenbenApplication.getInstance().intentParam.put("activity_param", broadcast.getPublisherLC());
                activityIn(intent);
            }
        }
    }
}
