/*
 * Lets the user build a licence-plate string by tapping a grid whose cells come from either a
 * province-abbreviation array or a digit-and-letter array. The incoming "content_input" string
 * array supplies a starting plate in its third element: if that is non-empty the grid starts on
 * digits and letters, otherwise on provinces. Each tap appends to the text view and switches the
 * grid from provinces to characters, and deleting back to empty switches it back. Confirm writes
 * the text into the same array's third element and hands the array to activityOut.
 */
package com.zalvenex.commonlib.ui.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.driver.adapter.TextAdapter;

public class ActicityCarNum extends BenbenBaseActivity implements TextAdapter.GriditemClick {
	private GridView grid_view;
	private TextView car_num_tv;
	private TextAdapter textAdapter;
	private ImageButton delete_btn;
	
	/**
	 * Stays true when a prefilled plate opens the character grid, so the first tap there just sets
	 * the same data again.
	 */
	private boolean isProvince = true;  //是否选择省份的标志
	
	/**
	 * Empty strings pad the grid with blank cells, and itemClick ignores taps on them.
	 */
	private String[] dataPri = new String[] {"京", "津", "沪", "渝", "蒙", "新", "藏", "宁","桂",
			"黑", "吉", "辽", "晋", "冀", "鲁", "豫", "青", "苏", "皖",
			"浙", "闽", "赣", "湘", "鄂", "粤", "琼", "甘", "陕",
			"黔","滇","川","港","澳","","",""};
	
	private String[] dataNum = new String[] {"0", "1", "2", "3", "4", "5", "6", "7","8",
			"9",  "", "", "A", "B", "C", "D", "E", "F", "G", "H",
			"I","J","K","L","M","N", "O", "P", "Q", "R", "S","T","U","V","W","X","Y","Z",
			"","",   "",""};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_no);
		initViews();
	}

	private void initViews() {
	    findViewById(R.id.backbtn).setOnClickListener(this);
		findViewById(R.id.confirmbtn).setOnClickListener(this);
		delete_btn = (ImageButton) findViewById(R.id.delete_btn);
		car_num_tv = (TextView) findViewById(R.id.car_num_tv);
		grid_view = (GridView) findViewById(R.id.grid_view);
		textAdapter = new TextAdapter(this);
		textAdapter.setGriditemClick(this);
		grid_view.setAdapter(textAdapter);
		
		//选号码
		String[] array=getIntent().getStringArrayExtra("content_input");
		// Requires the extra array to have at least three elements.
		if (array[2]!=null && array[2].length()>0) {
			car_num_tv.setText(array[2]);
			textAdapter.setData(dataNum);
		}else {
			textAdapter.setData(dataPri);
		}
		
		
		//添加监听器
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputString = car_num_tv.getText().toString();
				if (inputString != null && inputString.length() != 0) {
					StringBuffer sbBuffer = new StringBuffer(inputString);
					sbBuffer.deleteCharAt(sbBuffer.length()-1);
					car_num_tv.setText(sbBuffer.toString());
					//判断当前的车牌号，是否为空
					if (car_num_tv.getText().toString().length()==0) {
						textAdapter.setData(dataPri);
						isProvince=true;
					}
				}
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int resid = v.getId();
		if (resid==R.id.confirmbtn) {
			String[] array=getIntent().getStringArrayExtra("content_input");
			// Only the third element is replaced, and the other entries of the caller's array go
			// back unchanged.
			array[2]=car_num_tv.getText().toString();
			Intent intent=new Intent();
			intent.putExtra("content_input", array);
			activityOut(intent);
		}
	}

	@Override
	public void itemClick(String content) {
		if (!content.equals("")) {
			    if (isProvince) {
				    textAdapter.setData(dataNum);
				        isProvince = false; //将标志置为false，不然会重复设置
			      }
			String textContentString = car_num_tv.getText().toString();
			StringBuffer stringBuffer = new StringBuffer(textContentString);
			if (stringBuffer.length()==0) {
				car_num_tv.setText(content);
			}else {
				stringBuffer.append(content);
				car_num_tv.setText(stringBuffer.toString());
			}
		}
	}
}
