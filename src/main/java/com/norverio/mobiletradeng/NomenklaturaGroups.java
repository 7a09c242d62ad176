/*
 * Folder picker over the Nomenklatura table, listing rows with EtoPapka 'true' whose RoditelID is
 * the current level. Cursor1 holds the shown level and RoditelID its parent id, and both change as
 * the user moves. Choosing a folder with subfolders descends into it; choosing one without returns
 * its id and name, with the current RoditelID, as RESULT_OK. Three buttons return the focus set,
 * return all products, or move one level up.
 */
package com.norverio.mobiletradeng;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class NomenklaturaGroups extends ListActivity {
	
	private Cursor Cursor1;
	SQLiteDatabase dbSQL_R;
	private EventsData events;
	/**
	 * Parent id of the listed folders; "0" is the top level.
	 */
	public String RoditelID;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        
        setContentView(R.layout.nomenklarura_group);
        
          
        
       
       Bundle bundleextras = getIntent().getExtras();
	   RoditelID=bundleextras.getString("RoditelID");     
     
		events = DataAdapter.ConnectDataBase(NomenklaturaGroups.this);
        dbSQL_R = events.getReadableDatabase();
	            
        // Auto-descend happens only at the top level, so a caller that passes a deeper level sees
        // it even when it has one folder.
        if (RoditelID.equals("0"))  {   RefreshScreen(true);} else   {   RefreshScreen(false); }
		
    }
	 
	
	 
	 public void RefreshScreen(boolean AutoGoInside) {
         Cursor1 = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka, Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.RoditelID as RoditelID from Nomenklatura where (Nomenklatura.EtoPapka = 'true') AND (Nomenklatura.RoditelID = ?) order by Nomenklatura.Name ;", new String[] { String.valueOf(RoditelID) });        
         // Each refresh creates a new managed cursor, which the activity deactivates and closes
         // along with its own lifecycle.
         startManagingCursor(Cursor1);
         SimpleCursorAdapter Adapter = new SimpleCursorAdapter(this, R.layout.nomenklatura_row, Cursor1,
                 new String[] { "Name" }, new int[] { R.id.text1 });
         this.setListAdapter(Adapter);
 	   
 	 // A level with exactly one folder opens at once, and SelectItem may call back here. If the
 	 // top holds only A and A holds B and C, the list shows B and C; if A holds no folders, A is
 	 // returned straight away.
 	 if (AutoGoInside) if (Cursor1.getCount()==1) {SelectItem(0);}
 	 
 }
 
 
 
 @Override
 protected void onResume() {
        super.onResume();
 }
  
 public void SelectItem (int position)
 {
	// смотрим есть ли внутри
	Cursor1.moveToPosition(position);
	Cursor SubCursor = dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka, Nomenklatura.Name as Name, Nomenklatura._id as _id from Nomenklatura where (Nomenklatura.EtoPapka = 'true') AND (Nomenklatura.RoditelID = ?) order by Nomenklatura.Name ;", new String[] { String.valueOf(Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"))) });        
	// No subfolders, so this folder is the final choice.
	if (SubCursor.getCount()==0)
	{    
	   String ID=Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id"));
	   String Name=Cursor1.getString(Cursor1.getColumnIndexOrThrow("Name"));
	   //СОЗДАЕМ ИНТЕНТ И ВОЗВРАЩАЕМСЯ
	   Intent returnIntent = new Intent();
	   returnIntent.putExtra("NomenklaturaID", ID);
	   returnIntent.putExtra("NomenklaturaName", Name);
	   returnIntent.putExtra("RoditelID", RoditelID);
	   setResult(RESULT_OK, returnIntent);     
	   finish();
	}
	else {
	   // Descending with AutoGoInside true lets a chain of single-folder levels collapse into one
	   // step.
	   RoditelID=Cursor1.getString(Cursor1.getColumnIndexOrThrow("_id")); 
	  RefreshScreen(true);	 
	     }
	SubCursor.close();
 }
 
 
 
 
 
 @Override
 public void onListItemClick(ListView l, View v, int position, long id)
 {
 	
 	SelectItem(position);
      
     
 }
 
 
public void onShowFocusedProducts (View v)
    {
       Intent returnIntent = new Intent();
	   returnIntent.putExtra("NomenklaturaID", "Focus");
	   returnIntent.putExtra("NomenklaturaName", "Фокусні товари");
	   returnIntent.putExtra("RoditelID", RoditelID);
	   setResult(RESULT_OK, returnIntent);     
	   finish();
	   
       
    }
 
 
 
 
public void onShowAllProducts (View v)
 {
     
	     Intent returnIntent = new Intent();
	     returnIntent.putExtra("NomenklaturaID", "");
	     returnIntent.putExtra("NomenklaturaName", "Всі товари");
	     returnIntent.putExtra("RoditelID", RoditelID);
	     setResult(RESULT_OK, returnIntent);     
	     finish();
    
 }
   
 
 
 
 public void onShowUpProducts (View v)
 {
  // At the top level there is nothing above, so the button does nothing.
  if (RoditelID.equals("0"))
 		 { return; } 
 		 
        
   // Every row of Cursor1 carries the current RoditelID, so reading it names the folder on screen.
   // Looking that folder up gives its own RoditelID, the level above, and the list then reloads
   // without auto-descend.
   Cursor RoditelCursor=dbSQL_R.rawQuery("select Nomenklatura.EtoPapka as EtoPapka, Nomenklatura.Name as Name, Nomenklatura._id as _id, Nomenklatura.RoditelID as RoditelID from Nomenklatura where (Nomenklatura.EtoPapka = 'true') AND (Nomenklatura._id = ?) order by Nomenklatura.Name ;", new String[] { String.valueOf(Cursor1.getString(Cursor1.getColumnIndexOrThrow("RoditelID"))) });         
   RoditelCursor.moveToFirst();	
   
   RoditelID=RoditelCursor.getString(RoditelCursor.getColumnIndexOrThrow("RoditelID"));
   RoditelCursor.close();
   RefreshScreen(false);   
 }
  
	
}
