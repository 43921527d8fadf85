/*
 * A dialog in the dialog style that shows a title and a drawable resource image. Both are read
 * from the Bundle passed to the constructor, under the keys title and imageid. onCreate sets the
 * layout before it looks up the views inside it.
 */
package com.qualalio.gongyiguo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualalio.qianyan.R;

public class ImageShowDialog extends Dialog {
    Context context;
    private final String logTag = "ImageShowDialog";
    private TextView titleView;
    private ImageView imageView;
    private String title;
    private int imageId;
    
    public ImageShowDialog(Context context,Bundle bundle) {
		super(context, R.style.dialog);		
		this.context = context;
        this.title = bundle.getString("title");
        // getInt gives 0 when imageid is missing.
        this.imageId = bundle.getInt("imageid");        
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_imageshow);
        
        titleView = (TextView)findViewById(R.id.dialog_title);
        titleView.setText(title);
        
        imageView = (ImageView)findViewById(R.id.dialog_image);       
        // imageId must be a drawable resource id, since it is passed straight to setImageResource.
        imageView.setImageResource(imageId);
    }
}
