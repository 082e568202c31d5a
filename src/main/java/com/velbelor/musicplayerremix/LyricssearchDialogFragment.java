/*
 * Builds a dialog with artist and song fields, prefilled from the hosting LyricsRBFActivity's
 * current search terms. When Download is pressed, both fields must be non-empty. The entered terms
 * are then copied back to the activity before it starts a lyrics download. The host activity is
 * cast to both LyricsRBFActivity and RemixFragmentActivity, so it must be both. The fragment keeps
 * its instance across configuration changes, so the title set through newInstance survives, and
 * onDestroyView keeps the dialog from closing during that teardown.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

//*********************************************************************************************************************************
public class LyricssearchDialogFragment extends DialogFragment 
{  //class LyricssearchDialogFragment 
	
	//private variables
	private EditText m_etLyricsArtistName;
	/**
	 * Bound in onCreateDialog and read by the Download click handler, which can only run after
	 * that binding.
	 */
	private EditText m_etLyricsSongName;
	private String title;
	private Context context;
	
	//public methods
	public final void newInstance(Context context, String title)
	{  // newInstance
		// Despite the name, nothing is created here; the title and context are stored on an
		// existing instance. This should be called before the dialog is shown, because
		// onCreateDialog reads title.
		this.title = title;
		this.context = context;
	}  // newInstance
	
	//events
	@Override
	public void onCreate(Bundle savedInstanceState)
	{  // onCreate
		super.onCreate(savedInstanceState);
		
		// A retained instance keeps its fields, including title, when the activity is recreated.
		// That is how the title survives without being stored in arguments.
		setRetainInstance(true);
		
		Log.i("com.velbelor.musicplayerremix:LyricssearchDialogFragment onCreate", "beginning");
		
		setCancelable(true); 
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}  // onCreate
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{  // onActivityCreated
		super.onActivityCreated(savedInstanceState);
		
		// The field is pointed at the current activity, which may be a new one after recreation.
		context = getActivity();
	}  // onActivityCreated
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{  // onCreateDialog
		// This local variable hides the field, so the handlers below use the activity that was
		// current when the dialog was built.
		final Context context = getActivity();
		
		Log.i("com.velbelor.musicplayerremix:LyricssearchDialogFragment onCreateDialog", "m_searchArtistName = " + ((LyricsRBFActivity) context).m_searchArtistName);
		Log.i("com.velbelor.musicplayerremix:LyricssearchDialogFragment onCreateDialog", "m_searchSongName = " + ((LyricsRBFActivity) context).m_searchSongName);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setCancelable(true)
			.setTitle(title)			
			.setNegativeButton(R.string.lbl_Cancel, new DialogInterface.OnClickListener() 
			{  // setNegativeButton click
				public void onClick(DialogInterface dialog, int id) 
				{  // setNegativeButton, onClick
					try
					{  // try
						if ((dialog != null) && (((Dialog) dialog).isShowing()))
						{
							dialog.dismiss();
						}
					}  // try
					catch(Exception e)
					{ 
						Log.e("com.velbelor.musicplayerremix:ERROR in LyricssearchDialogFragment onCreateDialog setNegativeButton click", e.getMessage()); 
					}
				}  // setNegativeButton, onClick
			})  // setNegativeButton click
			.setPositiveButton(R.string.lbl_Download , new DialogInterface.OnClickListener() 
			{  // setPositiveButton click
				public void onClick(DialogInterface dialog, int id) 
				{  // setPositiveButton, onClick
					try
					{  // try
						// Artist is checked before song, so with both empty only the
						// missing-artist toast appears.
						if (m_etLyricsArtistName.getText().length() <= 0)
						{
							Toast.makeText(context, R.string.msgToast_Missing_Lyrics_ArtistName, Toast.LENGTH_SHORT).show();
						}
						else if (m_etLyricsSongName.getText().length() <= 0)
						{
							Toast.makeText(context, R.string.msgToast_Missing_Lyrics_SongName, Toast.LENGTH_SHORT).show();
						}
						else
						{
							// An album-art dialog left open on the activity is dismissed and
							// cleared before the download starts.
							if (((RemixFragmentActivity) context).m_albumartsDialog != null)
							{
								((RemixFragmentActivity) context).m_albumartsDialog.dismiss();
								((RemixFragmentActivity) context).m_albumartsDialog = null;
							}
							
							((LyricsRBFActivity) context).m_searchArtistName = m_etLyricsArtistName.getText().toString();
							((LyricsRBFActivity) context).m_searchSongName = m_etLyricsSongName.getText().toString();
							
							((LyricsRBFActivity) context).downloadLyrics(true, ((LyricsRBFActivity) context).m_searchArtistName, ((LyricsRBFActivity) context).m_searchSongName);
							
							if ((dialog != null) && (((Dialog) dialog).isShowing()))
							{
								dialog.dismiss(); 
							}
						}
					}  // try
					catch(Exception e)
					{ 
						Log.e("com.velbelor.musicplayerremix:ERROR in LyricssearchDialogFragment onCreateDialog setPositiveButton click", e.getMessage()); 
					}
				}  // setPositiveButton, onClick
			});
		
		// The shared filter search layout is reused. Its artist and song field ids supply the two
		// inputs.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view;
		view = inflater.inflate(R.layout.filtersearch, null);
		builder.setView(view);
		m_etLyricsArtistName = (EditText) view.findViewById(R.id.etFilterArtistName);
		m_etLyricsArtistName.setText(((LyricsRBFActivity) context).m_searchArtistName);
		m_etLyricsSongName = (EditText) view.findViewById(R.id.etFilterSongName);
		m_etLyricsSongName.setText(((LyricsRBFActivity) context).m_searchSongName);
		
		return builder.create();
	}  // onCreateDialog
	
	@Override
	public void onDestroyView()
	{  // onDestroyView
		// DialogFragment registers itself as its dialog's dismiss listener. Clearing that listener
		// on a retained instance stops the dialog's teardown here from dismissing the fragment, so
		// the dialog shows again after rotation.
		if (getDialog() != null && getRetainInstance())
		{
			getDialog().setOnDismissListener(null);
		}
	    
		super.onDestroyView();
	}  // onDestroyView
	
}  // class LyricssearchDialogFragment
