package com.qualalio.gongyiguo.ui;

import android.view.View;
import android.widget.AdapterView;

import com.qualalio.gongyiguo.model.Image;

import java.util.ArrayList;

class FaceItemClickListener implements AdapterView.OnItemClickListener {
	FaceItemClickListener(UiSetFace face,ArrayList images){
		this.face = face;
		this.images = images;
	}
	final UiSetFace face;
	final ArrayList images;
	
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		Image image = (Image)images.get(arg2);
		face.customer.setFace(image.getId());
		face.submitFace(image.getId());
	}

}
