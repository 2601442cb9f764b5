/*
 * Keeps the latest OBB state reported for each path by the storage callback so it can be polled,
 * with -1 for paths never reported.
 */
package fr.selretro.HomeDesign3D;

import android.os.storage.OnObbStateChangeListener;

import java.util.Hashtable;
import java.util.Map;

public class ObbStateChangeListener extends OnObbStateChangeListener
{
	private Map<String, Integer> mStates;

	ObbStateChangeListener()
	{
		mStates = new Hashtable<String, Integer>();
	}

	public int getState( final String path )
	{
		return mStates.containsKey( path ) ? mStates.get( path ) : -1;
	}

	@Override
	public void onObbStateChange( String path, int state )
	{
		mStates.put( path, state );
	}
}
