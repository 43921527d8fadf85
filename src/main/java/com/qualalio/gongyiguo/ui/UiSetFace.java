/*
 * Avatar picker: onCreate requests the face image list (1005). Its response fills a grid with the
 * image URLs and attaches FaceItemClickListener with the full Image list. submitFace sends the
 * chosen id as a customer edit (1012), and the reply to that closes the screen.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import com.qualalio.gongyiguo.adapter.ImageListAdapter;
import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.model.Image;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UiSetFace extends BaseUiAuth {
	GridView faceGrid = null;

	
	void submitFace(String faceId){
		HashMap<String, String> params = new HashMap<String, String>();
		// The edit request names the field to change under key and its new value under val.
		params.put("key", "face");
		params.put("val", faceId);
		// customer edit request
		requestServer(1012, "/customer/edit",
				params);
	}
	@Override
	public void onResponse(int requestId, ResponseParser parser) {
		super.onResponse(requestId, parser);
		switch(requestId){
		//face list loaded
			case 1005:
		try {
			ArrayList<Image> mImages=(ArrayList<Image>)parser
					.getModelList("Image");
			// URLs are added in the same order as mImages, so a grid position points to the same
			// Image in the list given to the click listener.
			ArrayList<String> faceImages=new ArrayList<String>();
			for(int i=0;i<mImages.size();i++){
				faceImages.add(mImages.get(i).getUrl());
			}
			faceGrid = (GridView)findViewById(R.id.app_face_grid);
			faceGrid.setAdapter(new ImageListAdapter(this, faceImages));
			faceGrid.setOnItemClickListener(new FaceItemClickListener(this,mImages));
		} catch (Exception err) {
			err.printStackTrace();
			toast(err.getMessage());
		}
				break;
		//face saved
			case 1012:
				// Any reply to the edit closes the screen without checking its code.
				toast("face has changed");
				finish();
				break;
		}
	}

	@Override
	public void onFailure(int requestId) {
		super.onFailure(requestId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_face);		

		requestData(1005,
				"/image/faceList");
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
