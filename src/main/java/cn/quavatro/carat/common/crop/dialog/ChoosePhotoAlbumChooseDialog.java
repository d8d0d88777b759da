/*
 * Shows a bottom-anchored, cancelable list of photo albums and reports the tapped album to an
 * optional listener. The albums list is held by reference, so the isChosen flags that markChosen
 * writes land in the caller's own album objects. The dialog is dismissed before the listener runs.
 */
package cn.quavatro.carat.common.crop.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.crop.cell.ChoosePhotoAlbumCell;
import cn.quavatro.carat.common.crop.entity.PhotoAlbum;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.base.ui.listview.adapter.ReflectiveListAdapter;

import java.util.ArrayList;

public class ChoosePhotoAlbumChooseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Same list object the caller passed in; markChosen writes selection flags straight into it.
	 */
	private ArrayList<PhotoAlbum> albums;
	private AlbumChooseListener listener;
	
	private ListView listView;
	private ReflectiveListAdapter<PhotoAlbum> adapter;
	
	@SuppressLint("InlinedApi")
	public ChoosePhotoAlbumChooseDialog(Activity context, ArrayList<PhotoAlbum> albums) {
		super(context, R.style.BottomShowDialog);
		
		setContentView(R.layout.dialog_choose_photoalbum);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		 // Replaces the themed window background with an empty ColorDrawable so only the layout's
		 // own background shows.
		 window.setBackgroundDrawable(new ColorDrawable());
		 lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setGravity(Gravity.BOTTOM);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		
		this.albums = albums;
		adapter = new ReflectiveListAdapter<PhotoAlbum>(ChoosePhotoAlbumCell.class);
		listView.setAdapter(adapter);
		adapter.setItems(this.albums);
	}

	public void setListener(AlbumChooseListener listener) {
		this.listener = listener;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		dismiss();
		switch (v.getId()) {
		}
	}
	
	
	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// The album is read before the flags change and the dialog closes, so the listener gets
		// the tapped entry.
		PhotoAlbum album = adapter.getItem(position);
		markChosen(albums,position);
		adapter.notifyDataSetChanged();
		dismiss();
		if(listener!=null){
			listener.onAlbumChosen(album);
		}
	}

	/**
	 * Leaves exactly one album flagged: for three albums and position 1 the flags become false,
	 * true, false. A position outside the list clears every flag.
	 */
	private void markChosen(ArrayList<PhotoAlbum> albums, int position) {
		for(int i=0;i<albums.size();i++){
			PhotoAlbum album = albums.get(i);
			if(i==position){
				album.isChosen = true;
			}else{
				album.isChosen = false;
			}
		}
	}

	public interface AlbumChooseListener{
		public void onAlbumChosen(PhotoAlbum album);
	}
}
