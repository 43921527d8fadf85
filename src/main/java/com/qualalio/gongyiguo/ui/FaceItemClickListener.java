/*
 * Sets the customer's avatar from a grid: the clicked position indexes the image list, and that
 * image's id is stored on the customer and then submitted.
 */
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
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The list must hold Image objects in the same order as the grid's items, or the cast or
		// the index fails.
		Image image = (Image)images.get(position);
		face.customer.setFace(image.getId());
		face.submitFace(image.getId());
	}

}
