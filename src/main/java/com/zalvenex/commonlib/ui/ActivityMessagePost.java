/*
 * Composes and publishes a broadcast. The user picks a category from a list dialog and types the
 * content; confirming sends a type-1 broadcast with that category and the current user as
 * publisher. On success the screen closes with RESULT_OK; on failure it stays open.
 */
package com.zalvenex.commonlib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Broadcast;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.util.Globalhelp;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class ActivityMessagePost extends BenbenBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_post);
		initUI();
	}

	Button bnType;
	EditText etContent;
	void initUI() {
		findViewById(R.id.backbtn).setOnClickListener(this);
        findViewById(R.id.confirmbtn).setOnClickListener(this);
        findViewById(R.id.message_type).setOnClickListener(this);
        etContent = (EditText)findViewById(R.id.message_content);
        bnType = (Button)findViewById(R.id.message_type);
        // The category defaults to 1 until the user picks from the dialog. The tag holds it as a
        // string, which confirm parses back to an int.
        bnType.setTag( String.valueOf(1) );
	}

    @Override
    public void onClick(View v) {
        // The base handler takes care of the back button.
        super.onClick(v);

        int resid = v.getId();
        if( resid == R.id.message_type )
        {
            new AlertDialog.Builder(this).setItems(R.array.message_type, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The labels come from the same array the dialog lists, so which indexes it
                    // directly.
                    String[] message_type = getResources().getStringArray(R.array.message_type);
                    bnType.setText( message_type[which] );
                    // first item maps to category 1, the other to category 4
                    bnType.setTag( String.valueOf( which == 0 ? 1 : 4 ));
                    dialog.dismiss();
                }}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }}).show();
        }
        if ( resid == R.id.confirmbtn)
        {
            // Empty content only shows a toast; nothing is sent.
            if( etContent.getEditableText().toString().length() == 0 )
            {
                ToastInstance.ShowText("请输入内容");
            }else
            {
                Broadcast bc = new Broadcast();
                bc.setContent(etContent.getEditableText().toString());
                bc.setType(1);
                // For example, picking the second item sets tag "4", so the broadcast goes out
                // with category 4.
                bc.setCategory( Globalhelp.String2Int( bnType.getTag().toString() ));
                bc.setPublisher( BBUser.getCurrentUser());
                ToastInstance.ShowLoading1();
                BenbenApplication.getInstance().benRequestManager.publishBroadcast( bc ,new BenRequestHandler(){
                    @Override
                    public void onRequestEnd4Array(ArrayList ary, Exception ex) {

                    }

                    @Override
                    public void onRequestEnd4Object(Object obj, Exception ex) {
                        ToastInstance.Hide();
                        if( ex == null ){
                            ToastInstance.ShowText("发布成功");
                            // Leaves with RESULT_OK and no data, so the caller's onActivityResult
                            // sees a normal return.
                            activityOut(null);
                        }
                        else
                            ToastInstance.ShowText("发布失败");
                    }
                });
            }
        }
    }
}
