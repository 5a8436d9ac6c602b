/*
 * Keeps a local SQLite copy of fleets, units and GPS positions for each user, and reads it back as
 * BeanFleet, BeanUnit and BeanPosition objects. The insert methods write a whole list inside one
 * transaction, reusing one prepared INSERT OR REPLACE statement. The update methods build single
 * UPDATE strings, quoting each value with DatabaseUtils.sqlEscapeString. The readers build a WHERE
 * clause from the user ID plus a unit, fleet or position ID, copy each cursor row into a bean, and
 * parse numeric text back with Integer.valueOf or Long.parseLong. Every method uses the helper's
 * one shared SQLiteDatabase, and many close it before returning, so the next call reopens it.
 */
package com.lanlaza.gosttracker.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lanlaza.gosttracker.bean.BeanFleet;
import com.lanlaza.gosttracker.bean.BeanPosition;
import com.lanlaza.gosttracker.bean.BeanUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the platform creates the schema on first open and calls onUpgrade
 * when DATABASE_VERSION rises.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * File name passed to SQLiteOpenHelper. It is public and not final, so changing it before a
	 * helper is constructed points that helper at a different database file.
	 */
	public static String DATABASE_NAME = "db_gost";
	/**
	 * Raising this number makes the next open call onUpgrade, which drops and recreates all three
	 * tables, so every stored row is lost.
	 */
	private static final int DATABASE_VERSION = 10;
	
	/**
	 * Column names are shared across tables. unitID links POSITIONS rows to UNITS, and userID
	 * appears in all three tables and scopes every reader below.
	 */
	private static final String TBL_UNITS = "UNITS";
	private static final String KEY_UNITID = "unitID";
	private static final String KEY_NAME = "name";
	private static final String KEY_LASTPOSITIONID = "lastPositionID";
	private static final String KEY_LASTSTATUS = "lastStatus";
	private static final String KEY_FLEETID = "fleetID";
	private static final String KEY_USERID = "userID";
	private static final String KEY_OUTPUTSTATUS = "outputStatus";
	private static final String KEY_SYSTEMSTATUS = "systemStatus";
	private static final String KEY_GEOFENCESTATUS = "geofenceStatus";
	private static final String KEY_GEOFENCERADIUS = "geofenceRadius";
	/**
	 * The constant is named BLOCKENDTIME, but the column it names is blockedEndTime; it holds a
	 * long written as text.
	 */
	private static final String KEY_BLOCKENDTIME = "blockedEndTime";
	private static final String KEY_UNITTYPE = "unitType";
	/**
	 * checkIfPollUnitLocationSent treats only the value 1 as sent; any other number reads as not
	 * sent.
	 */
	private static final String KEY_POLLUNITLOCATIONSENT = "pollUnitLocationSent";

	private static final String TBL_FLEET = "FLEET";
	/**
	 * Stored as TEXT although BeanFleet holds a number; insertFleets writes String.valueOf and
	 * getFleets parses it back with Integer.valueOf.
	 */
	private static final String KEY_NUMBEROFUNITS = "numberOfUnits";
	private static final String KEY_ISACTIVE = "isActive";


	private static final String TBL_POSITIONS = "POSITIONS";
	private static final String KEY_POSITIONID = "positionID";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_SPEED = "speed";
	private static final String KEY_HEADING = "heading";
	private static final String KEY_STATUS = "status";	
	private static final String KEY_TIME = "time";
	private static final String KEY_POI = "poi";
	private static final String KEY_ISVALID = "isValid";
	private static final String KEY_UNITNAME = "unitName";
	private static final String KEY_TRACKINGALERTTITLE = "trackingAlertTitle";
	private static final String KEY_TRACKINGALERTCONTENT = "trackingAlertContent";
	
	private Context ioContext;
	

	/**
	 * unitID alone is the primary key, so a unit row is unique by ID across all users, and INSERT
	 * OR REPLACE overwrites any row with the same unitID. The status columns have INTEGER
	 * affinity, so text such as '2' is stored as the integer 2 and getString reads it back as "2".
	 */
	private static final String CREATE_TBL_UNITS = "CREATE TABLE " 
			+ TBL_UNITS + "(" 	
			+ KEY_UNITID + " TEXT PRIMARY KEY," 
			+ KEY_NAME + " TEXT," 	
			+ KEY_LASTPOSITIONID + " TEXT,"
			+ KEY_LASTSTATUS + " TEXT," 
			+ KEY_FLEETID + " TEXT," 
			+ KEY_USERID + " TEXT,"
			+ KEY_OUTPUTSTATUS + " INTEGER," 
			+ KEY_SYSTEMSTATUS + " INTEGER,"
			+ KEY_GEOFENCESTATUS + " INTEGER,"
			+ KEY_GEOFENCERADIUS + " TEXT,"
			+ KEY_BLOCKENDTIME + " TEXT ,"
			+ KEY_UNITTYPE + " TEXT,"
			+ KEY_POLLUNITLOCATIONSENT + " INTEGER" + ");";
	
	/**
	 * fleetID alone is the primary key; numberOfUnits and isActive are plain TEXT.
	 */
	private static final String CREATE_TBL_FLEETS = "CREATE TABLE " 
			+ TBL_FLEET + "(" 
			+ KEY_FLEETID + " TEXT PRIMARY KEY," 
			+ KEY_NUMBEROFUNITS + " TEXT," 
			+ KEY_ISACTIVE + " TEXT," 
			+ KEY_USERID + " TEXT" +  ");";
			
	/**
	 * positionID is an INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid. Integer text
	 * bound for it is stored as an integer, ordering by it is numeric (100 sorts after 99), and
	 * non-integer text is refused with a datatype mismatch error. Coordinates, speed and heading
	 * stay TEXT and are never converted here.
	 */
	private static final String CREATE_TBL_POSITIONS = "CREATE TABLE " 
			+ TBL_POSITIONS + "(" 
			+ KEY_UNITID + " TEXT," 
			+ KEY_POSITIONID + " INTEGER PRIMARY KEY," 
			+ KEY_LATITUDE + " TEXT," 
			+ KEY_LONGITUDE + " TEXT," 
			+ KEY_SPEED + " TEXT," 
			+ KEY_HEADING + " TEXT," 
			+ KEY_STATUS + " TEXT," 
			+ KEY_TIME + " TEXT," 
			+ KEY_POI + " TEXT," 
			+ KEY_ISVALID + " TEXT," 
			+ KEY_UNITNAME + " TEXT," 
			+ KEY_USERID + " TEXT," 
			+ KEY_TRACKINGALERTTITLE + " TEXT,"
			+ KEY_TRACKINGALERTCONTENT + " TEXT" +  ");";
						

	
	
	/**
	 * The file is not opened here. SQLiteOpenHelper opens it, running onCreate or onUpgrade as
	 * needed, on the first getWritableDatabase or getReadableDatabase call; the null argument
	 * selects the default cursor factory.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database has no schema yet. The three tables have no foreign keys, so
		// their creation order does not matter.
		db.execSQL(CREATE_TBL_UNITS);
		db.execSQL(CREATE_TBL_FLEETS);
		db.execSQL(CREATE_TBL_POSITIONS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from any older version discards all data instead of migrating it; the tables
		// come back empty and must be refilled through the insert methods.
		db.execSQL("DROP TABLE IF EXISTS " + TBL_UNITS);
		db.execSQL("DROP TABLE IF EXISTS " + TBL_FLEET);
		db.execSQL("DROP TABLE IF EXISTS " + TBL_POSITIONS);

		// create new tables
		onCreate(db);
	}
	
	public void clearDB(){
		   SQLiteDatabase db = this.getWritableDatabase(); 
		   // Deletes every row but keeps the tables, and leaves the database open, unlike the
		   // insert methods.
		   db.delete(TBL_UNITS, null, null); 
		   db.delete(TBL_FLEET, null, null); 
		   db.delete(TBL_POSITIONS, null, null); 
	}
	
	public void closeDB(){
		// getReadableDatabase opens the database if it is closed, so this can open the file only
		// to close it again; the isOpen check skips closing an instance that is already closed.
		final SQLiteDatabase sqlite = this.getReadableDatabase();
        if (sqlite != null && sqlite.isOpen())
            sqlite.close();
	}
	
	
	/**************************************************************************************************
	 * XXXXX INSERT XXXXXXXXXXXXXXXXXXXXXXXXXX
	 **************************************************************************************************/
    public void insertFleets(List<BeanFleet> lista) {

        // Writes the whole list in one transaction, and a fleet whose fleetID already exists is
        // replaced as a full row. An empty list commits an empty transaction.
        final SQLiteDatabase db = this.getWritableDatabase();
        final String sql = "INSERT OR REPLACE INTO " + TBL_FLEET + " ( " +
                      KEY_FLEETID + ", " +
        			  KEY_NUMBEROFUNITS + ", " +
        			  KEY_ISACTIVE + ", " +                         
        			  KEY_USERID + " ) " +
        			  " VALUES ( ?, ? ,? ,? )";

        // beginTransactionNonExclusive starts an IMMEDIATE transaction, which in WAL mode still
        // lets other connections read while this batch writes.
        db.beginTransactionNonExclusive();

        // One compiled statement is reused for every item; only its bindings change per row.
        final SQLiteStatement stmt = db.compileStatement(sql);

        try {
            try {
                // bindString rejects a null value with IllegalArgumentException. An item with a
                // null fleetID, isActive or userID therefore lands in the catch,
                // setTransactionSuccessful is skipped, and the whole batch, including rows already
                // executed, is rolled back.
                for (BeanFleet item : lista) {
                    stmt.bindString(1, item.getFleetID());
                    stmt.bindString(2, String.valueOf(item.getNumberOfUnits()));
                    stmt.bindString(3, item.getIsActive());
                    stmt.bindString(4, item.getUserID());

                    stmt.execute();
                    // clearBindings resets all four placeholders, so no value carries over to the
                    // next item.
                    stmt.clearBindings();
                }
                // Only marks the transaction for commit; the commit itself happens in
                // endTransaction in the finally block.
                db.setTransactionSuccessful();
                
                Log.v("OK", "Saved Information Fleets");
            } catch (final Exception e) {
                // The exception is logged and not rethrown, so the caller is not told that
                // endTransaction will roll the batch back.
                Log.e("Error in transaction", e.toString());
            }
        } finally {
            // The order matters: close the statement first, then endTransaction to commit or roll
            // back, then the shared database, which the next getWritableDatabase call reopens.
            stmt.close();
            db.endTransaction();
            db.close();
        }
    }
    
	  /**
	   * Rewrites one unit row, matched by unitID only, from a single UPDATE string, and leaves the
	   * database open. sqlEscapeString wraps each value in single quotes and doubles inner quotes,
	   * so a name O'Hara becomes 'O''Hara'. geofenceStatus and blockedEndTime are not in the SET
	   * list, so their stored values are kept.
	   */
	  public void updateUnit(BeanUnit u) {
			Log.v("db", "update units "+u.getUnitID());
			    // Numeric fields become quoted text such as '3'; the INTEGER affinity of those
			    // columns stores them as numbers again.
			    String strSQL = "UPDATE " + TBL_UNITS + " SET "   
							+ KEY_NAME + " = " + DatabaseUtils.sqlEscapeString(u.getName()) +  ","
							+ KEY_LASTPOSITIONID + " = " + DatabaseUtils.sqlEscapeString(u.getLastPositionID()) +  ","
						    + KEY_LASTSTATUS + " = " + DatabaseUtils.sqlEscapeString(u.getLastStatus()) + ","
						    + KEY_FLEETID + " = " + DatabaseUtils.sqlEscapeString(u.getFleetID()) + ","
						    + KEY_USERID + " = " + DatabaseUtils.sqlEscapeString(u.getUserID()) + "," 
						    + KEY_OUTPUTSTATUS + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(u.getOutputStatus())) + "," 
						    + KEY_SYSTEMSTATUS + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(u.getSystemStatus())) + "," 
						    + KEY_GEOFENCERADIUS + " = " + DatabaseUtils.sqlEscapeString(u.getGeofenceRadius()) + ","
						    + KEY_UNITTYPE + " = " + DatabaseUtils.sqlEscapeString(u.getUnitType()) + ","
						    + KEY_POLLUNITLOCATIONSENT + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(u.getPollUnitLocationSent())) + "  " 
							+ " WHERE " + KEY_UNITID
							+ "=" + DatabaseUtils.sqlEscapeString(u.getUnitID());
			
			final SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(strSQL);
		  
	  }
    
    
    public void insertUnits(List<BeanUnit> lista) {

        // Same batch pattern as insertFleets, with 13 placeholders that must stay in the order of
        // the column list. A unit whose unitID already exists is replaced in full, whichever user
        // it belonged to.
        final SQLiteDatabase db = this.getWritableDatabase();
        final String sql = "INSERT OR REPLACE INTO " + TBL_UNITS + " ( " +
                      KEY_UNITID + ", " +
        			  KEY_NAME + ", " +
        			  KEY_LASTPOSITIONID + ", " +                         
        			  KEY_LASTSTATUS + ", " +
        			  KEY_FLEETID + ", " +
        			  KEY_USERID + ", " +
        			  KEY_OUTPUTSTATUS + ", " +
        			  KEY_SYSTEMSTATUS + ", " +
        			  KEY_GEOFENCESTATUS + ", " +
        			  KEY_GEOFENCERADIUS + ", " +
        			  KEY_BLOCKENDTIME + ", " +
        			  KEY_UNITTYPE + ", " +
        			  KEY_POLLUNITLOCATIONSENT + ") " +
        			  " VALUES ( ?, ? ,? ,?,?, ? ,? ,?,?, ? ,? ,?,? )";

        db.beginTransactionNonExclusive();

        final SQLiteStatement stmt = db.compileStatement(sql);

        try {
            try {
                for (BeanUnit item : lista) {
                    // A null from any String getter makes bindString throw, which rolls back the
                    // whole batch.
                    stmt.bindString(1, item.getUnitID());
                    stmt.bindString(2, item.getName());
                    stmt.bindString(3, item.getLastPositionID());
                    stmt.bindString(4, item.getLastStatus());
                    stmt.bindString(5, item.getFleetID());
                    stmt.bindString(6, item.getUserID());
                    // If a boxed getter returns null, String.valueOf writes the text "null".
                    // Integer.valueOf in getUnits cannot parse that, so these getters need real
                    // values.
                    stmt.bindString(7, String.valueOf(item.getOutputStatus()));
                    stmt.bindString(8, String.valueOf(item.getSystemStatus()));
                    stmt.bindString(9, String.valueOf(item.getGeofenceStatus()));
                    stmt.bindString(10, item.getGeofenceRadius());
                    // blockedEndTime goes into a TEXT column as decimal text, for example 12345
                    // becomes "12345"; the readers turn it back with Long.parseLong.
                    stmt.bindString(11, String.valueOf(item.getBlockedEndTime()));
                    stmt.bindString(12, item.getUnitType());
                    stmt.bindString(13, String.valueOf(item.getPollUnitLocationSent()));
                    
                      stmt.execute();
                    stmt.clearBindings();
                }
                // Committed only if every item was bound and executed without an exception.
                db.setTransactionSuccessful();
                
                Log.v("OK", "Saved Information Units");
            } catch (final Exception e) {
                Log.e("Error in transaction", e.toString());
            }
        } finally {
            // Same closing order as insertFleets: statement, then transaction, then the shared
            // database.
            stmt.close();
            db.endTransaction();
            db.close();
        }
    }

    
    public void insertPositions(List<BeanPosition> lista) {

        // Same batch pattern with 14 placeholders. Because positionID is the INTEGER PRIMARY KEY,
        // a position with an existing ID replaces the earlier row, even one stored for another
        // user.
        final SQLiteDatabase db = this.getWritableDatabase();        
        final String sql = "INSERT OR REPLACE INTO " + TBL_POSITIONS + " ( " +
        					  KEY_UNITID + ", " +
        					  KEY_POSITIONID + ", " +
        					  KEY_LATITUDE + ", " +                         
        					  KEY_LONGITUDE + ", " +
        					  KEY_SPEED + ", " +
        					  KEY_HEADING + ", " +
        					  KEY_STATUS + ", " +
        					  KEY_TIME + ", " +
        					  KEY_POI + ", " +
        					  KEY_ISVALID + ", " +
        					  KEY_UNITNAME + ", " +
        					  KEY_USERID + ", " +
        					  KEY_TRACKINGALERTTITLE + ", " +
        					  KEY_TRACKINGALERTCONTENT + ") " +
        					  " VALUES ( ?, ? ,? ,?,?, ? ,? ,?,?, ? ,? ,?,?,? )"; 

        db.beginTransactionNonExclusive();

        final SQLiteStatement stmt = db.compileStatement(sql);

        try {
            try {
                for (BeanPosition item : lista) {
                    stmt.bindString(1, item.getUnitID());
                    // Bound as text; SQLite converts integer text such as "5021" to the integer
                    // rowid, while non-integer text makes execute fail and rolls back the batch.
                    stmt.bindString(2, item.getPositionID());
                    stmt.bindString(3, item.getLatitude());
                    stmt.bindString(4, item.getLongitude());
                    stmt.bindString(5, item.getSpeed());
                    stmt.bindString(6, item.getHeading());
                    stmt.bindString(7, item.getStatus());
                    stmt.bindString(8, item.getTime());
                    stmt.bindString(9, item.getPoi());
                    stmt.bindString(10, item.getIsValid());
                    stmt.bindString(11, item.getUnitName());
                    stmt.bindString(12, item.getUserID());
                    stmt.bindString(13, item.getTrackingAlertTitle());
                    // The alert title and content also go through bindString, so a null there
                    // aborts the batch like any other null field.
                    stmt.bindString(14, item.getTrackingAlertContent());
                       
                    
                    stmt.execute();
                    stmt.clearBindings();
                }
                db.setTransactionSuccessful();
                
                Log.v("OK", "Saved Information Positions");
            } catch (final Exception e) {
                Log.e("Error in transaction", e.toString());
            }
        } finally {
            stmt.close();
            db.endTransaction();
            db.close();
        }
    }
    
    
    
    
	/**************************************************************************************************
	 * XXXXX GET XXXXXXXXXXXXXXXXXXXXXXXXXX
	 **************************************************************************************************/        
    public List<BeanFleet> getFleets(String UserID, Boolean withSeeAllUnits) {
        
        // Returns the user's fleets in whatever order SQLite yields them, since there is no ORDER
        // BY. withSeeAllUnits must not be null, because it is unboxed in the if below.
        List<BeanFleet> lista = new ArrayList<BeanFleet>();
        
        // *************** TABLA *********************//
        String[] laColumnas		= new String[] {	KEY_FLEETID,
			        								KEY_NUMBEROFUNITS,
													KEY_ISACTIVE,
													KEY_USERID };        
        String lsTablas			= TBL_FLEET;
        // The user ID is inlined as an escaped literal, for example userID = 'u1', rather than
        // passed as a selection argument.
        String lsWhere			= KEY_USERID+ " = "+ DatabaseUtils.sqlEscapeString(UserID);
        
        // *************** CONSULTA *********************//
        final SQLiteDatabase db = this.getWritableDatabase();        
        
        // The query runs before the synthetic entry is added, so that entry is never read from or
        // written to the table.
        Cursor cursor = db.query(lsTablas, laColumnas, lsWhere, null, null, null, null);
     
        
        // The synthetic fleet ID "See All Fleets" is the exact string getUnitsbyFleet treats as
        // "no fleet filter", so the two literals must stay identical.
        if(withSeeAllUnits){
			BeanFleet b = new BeanFleet();
			b.setFleetID("See All Fleets");
			b.setNumberOfUnits(0);
			b.setIsActive("T");
			b.setUserID(UserID);
			lista.add(b);
		}
	
        // moveToFirst returns false on an empty result, so for zero rows the loop body never runs
        // and only the synthetic entry, if any, is returned.
        if (cursor.moveToFirst()) {
            do {
                BeanFleet beanFleet = new BeanFleet();
                beanFleet.setFleetID(cursor.getString(cursor.getColumnIndex(KEY_FLEETID)));
                 // A null or non-numeric numberOfUnits throws NumberFormatException and stops the
                 // whole read.
                 beanFleet.setNumberOfUnits(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_NUMBEROFUNITS))));
                beanFleet.setIsActive(cursor.getString(cursor.getColumnIndex(KEY_ISACTIVE)));
                beanFleet.setUserID(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
                
                lista.add(beanFleet); 
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closing the shared database here means any other code still holding that instance has to
        // reopen it through getWritableDatabase.
        db.close();
        return lista;
    }

    
	/**************************************************************************************************
	 * XXXXX  UNITS XXXXXXXXXXXXXXXXXXXXXXXXXX
	 **************************************************************************************************/   
	 public List<BeanUnit> getUnits(String UserID, Boolean withSeeAllUnits) {
        
        // Returns the user's units sorted by name with SQLite's default binary collation, which is
        // case-sensitive, so "Zeta" comes before "alpha".
        List<BeanUnit> lista = new ArrayList<BeanUnit>();
        
        // *************** TABLA *********************//
        String[] laColumnas		= new String[] {	KEY_UNITID,
			        								KEY_NAME,
								        			KEY_LASTPOSITIONID,
								        			KEY_LASTSTATUS,
								        			KEY_FLEETID,
								        			KEY_USERID,
					                                KEY_OUTPUTSTATUS,
					                                KEY_SYSTEMSTATUS,
					                                KEY_GEOFENCESTATUS,
					                                KEY_GEOFENCERADIUS,
					                                KEY_BLOCKENDTIME,
					                                KEY_UNITTYPE,
					                                KEY_POLLUNITLOCATIONSENT};        
        String lsTablas			= TBL_UNITS;
        String lsWhere	= KEY_USERID+ " = "+ DatabaseUtils.sqlEscapeString(UserID);
        String ordeBy  = KEY_NAME + " ASC";
        // *************** CONSULTA *********************//
        final SQLiteDatabase db = this.getWritableDatabase();        
        
        Cursor cursor = db.query(lsTablas, laColumnas, lsWhere, null, null, null, ordeBy);
        
        // With withSeeAllUnits true, a synthetic unit with unitID "-1" and name "See All Units"
        // comes first; its other fields keep BeanUnit's defaults.
        if(withSeeAllUnits){
			BeanUnit b = new BeanUnit();
			b.setUnitID("-1");
			b.setName("See All Units");
			b.setUserID(UserID);
			lista.add(b);
		}
        if (cursor.moveToFirst()) {
            do {
                BeanUnit beanUnit = new BeanUnit();
                beanUnit.setUnitID(cursor.getString(cursor.getColumnIndex(KEY_UNITID))); 
                beanUnit.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                beanUnit.setLastPositionID(cursor.getString(cursor.getColumnIndex(KEY_LASTPOSITIONID)));
                beanUnit.setLastStatus(cursor.getString(cursor.getColumnIndex(KEY_LASTSTATUS)));
                beanUnit.setFleetID(cursor.getString(cursor.getColumnIndex(KEY_FLEETID)));
                beanUnit.setUserID(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
                // Each numeric column must hold number text; a null or "null" value throws
                // NumberFormatException, and no list is returned.
                beanUnit.setOutputStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_OUTPUTSTATUS))));
                beanUnit.setSystemStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_SYSTEMSTATUS))));
                beanUnit.setGeofenceStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_GEOFENCESTATUS))));
                beanUnit.setGeofenceRadius(cursor.getString(cursor.getColumnIndex(KEY_GEOFENCERADIUS)));
                // blockedEndTime is TEXT and parsed to a long, so it needs numeric text such as
                // insertUnits or updateBlockedEndTime writes.
                beanUnit.setBlockedEndTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_BLOCKENDTIME))));
                beanUnit.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNITTYPE)));
                beanUnit.setPollUnitLocationSent(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_POLLUNITLOCATIONSENT))));


                lista.add(beanUnit); 
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

	 
    
	 /**
	  * Lists the user's units, optionally limited to one fleet, sorted by name like getUnits.
	  */
	 public List<BeanUnit> getUnitsbyFleet(String UserID, String FleetID) {
	        
	        List<BeanUnit> lista = new ArrayList<BeanUnit>();
	        
	        // *************** TABLA *********************//
	        String[] laColumnas		= new String[] {	KEY_UNITID,
				        								KEY_NAME,
									        			KEY_LASTPOSITIONID,
									        			KEY_LASTSTATUS,
									        			KEY_FLEETID,
									        			KEY_USERID,
						                                KEY_OUTPUTSTATUS,
						                                KEY_SYSTEMSTATUS,
						                                KEY_GEOFENCESTATUS,
						                                KEY_GEOFENCERADIUS,
						                                KEY_BLOCKENDTIME,
						                                KEY_UNITTYPE,
						                                KEY_POLLUNITLOCATIONSENT};        
	        String lsTablas			= TBL_UNITS;
	        String lsWhere	= KEY_USERID+ " = "+ DatabaseUtils.sqlEscapeString(UserID);
	        
	        // Picking "See All Fleets", the ID of getFleets' synthetic fleet, lists every unit of
	        // the user. Any other ID adds a filter, for example F7 gives userID = 'u1' and fleetID
	        // = 'F7'. FleetID must not be null, because equals is called on it.
	        if (!FleetID.equals("See All Fleets")){
	        	lsWhere  += " and " + KEY_FLEETID + " = " + DatabaseUtils.sqlEscapeString(FleetID);
	        }
	        
	        String ordeBy  = KEY_NAME + " ASC";
	        
	        // *************** CONSULTA *********************//
	        final SQLiteDatabase db = this.getWritableDatabase();        
	        
	        Cursor cursor = db.query(lsTablas, laColumnas, lsWhere, null, null, null, ordeBy);
	        
            // Unlike getUnits, the synthetic "-1" / "See All Units" entry is always added first
            // here, even when the query finds no rows.
            BeanUnit b = new BeanUnit();
	        b.setUnitID("-1");
	        b.setName("See All Units");
	        b.setUserID(UserID);
	        lista.add(b);

	        if (cursor.moveToFirst()) {
	            do {	            	          	
	                BeanUnit beanUnit = new BeanUnit();
	                beanUnit.setUnitID(cursor.getString(cursor.getColumnIndex(KEY_UNITID))); 
	                beanUnit.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
	                beanUnit.setLastPositionID(cursor.getString(cursor.getColumnIndex(KEY_LASTPOSITIONID)));
	                beanUnit.setLastStatus(cursor.getString(cursor.getColumnIndex(KEY_LASTSTATUS)));
	                beanUnit.setFleetID(cursor.getString(cursor.getColumnIndex(KEY_FLEETID)));
	                beanUnit.setUserID(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
	                beanUnit.setOutputStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_OUTPUTSTATUS))));
	                beanUnit.setSystemStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_SYSTEMSTATUS))));
	                beanUnit.setGeofenceStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_GEOFENCESTATUS))));
	                beanUnit.setGeofenceRadius(cursor.getString(cursor.getColumnIndex(KEY_GEOFENCERADIUS)));
	                beanUnit.setBlockedEndTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_BLOCKENDTIME))));
	                beanUnit.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNITTYPE)));
	                beanUnit.setPollUnitLocationSent(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_POLLUNITLOCATIONSENT))));


	                lista.add(beanUnit); 
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        db.close();
	        return lista;
	    }
    
	

    
	 /**
	  * Looks up one unit of one user and always returns a bean, never null. When no row matches,
	  * the new BeanUnit keeps its defaults, so a miss shows only through its unset fields.
	  */
	 public BeanUnit fetchUnitByID(String UserID, String UnitID) {
	        
	        BeanUnit beanUnit = new BeanUnit();
	        
	        // *************** TABLA *********************//
	        String[] laColumnas		= new String[] {	KEY_UNITID,
				        								KEY_NAME,
									        			KEY_LASTPOSITIONID,
									        			KEY_LASTSTATUS,
									        			KEY_FLEETID,
									        			KEY_USERID,
						                                KEY_OUTPUTSTATUS,
						                                KEY_SYSTEMSTATUS,
						                                KEY_GEOFENCESTATUS,
						                                KEY_GEOFENCERADIUS,
						                                KEY_BLOCKENDTIME,
						                                KEY_UNITTYPE,
						                                KEY_POLLUNITLOCATIONSENT};        
	        String lsTablas			= TBL_UNITS;
	        // Both unit ID and user ID must match. unitID is the primary key, so at most one row
	        // comes back and the loop runs at most once.
	        String lsWhere			= KEY_UNITID+ " = "+ DatabaseUtils.sqlEscapeString(UnitID)+" and "+KEY_USERID+ " = "+DatabaseUtils.sqlEscapeString(UserID);
	        
	        // *************** CONSULTA *********************//
	        final SQLiteDatabase db = this.getWritableDatabase();        
	        
	        Cursor cursor = db.query(lsTablas, laColumnas, lsWhere, null, null, null, null);
	        if (cursor.moveToFirst()) {
	            do {	
	                beanUnit.setUnitID(cursor.getString(cursor.getColumnIndex(KEY_UNITID))); 
	                beanUnit.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
	                beanUnit.setLastPositionID(cursor.getString(cursor.getColumnIndex(KEY_LASTPOSITIONID)));
	                beanUnit.setLastStatus(cursor.getString(cursor.getColumnIndex(KEY_LASTSTATUS)));
	                beanUnit.setFleetID(cursor.getString(cursor.getColumnIndex(KEY_FLEETID)));
	                beanUnit.setUserID(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
	                beanUnit.setOutputStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_OUTPUTSTATUS))));
	                beanUnit.setSystemStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_SYSTEMSTATUS))));
	                beanUnit.setGeofenceStatus(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_GEOFENCESTATUS))));
	                beanUnit.setGeofenceRadius(cursor.getString(cursor.getColumnIndex(KEY_GEOFENCERADIUS)));
	                beanUnit.setBlockedEndTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_BLOCKENDTIME))));
	                beanUnit.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNITTYPE)));
	                beanUnit.setPollUnitLocationSent(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_POLLUNITLOCATIONSENT))));

	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        db.close();
	        
	        return 	beanUnit;
	    }

    
	 /**
	  * Builds at most one position per unit, in lstUnits order: the row with the highest
	  * positionID for that unit and user. Units without stored positions add nothing, so the
	  * result can be shorter than lstUnits and the indexes need not line up. The synthetic unit
	  * "-1" finds nothing unless positions with that unitID were stored.
	  */
	 public List<BeanPosition> getLastPositions(String UserID, List<BeanUnit> lstUnits) {
	        
	        List<BeanPosition> lista = new ArrayList<>();
	        
	        // *************** TABLA *********************//
	        String[] laColumnas		= new String[] {	KEY_UNITID,
				        								KEY_POSITIONID,
									        			KEY_LATITUDE,
									        			KEY_LONGITUDE,
									        			KEY_SPEED,
									        			KEY_HEADING,
									        			KEY_STATUS,
									        			KEY_TIME,
									        			KEY_POI,
									        			KEY_ISVALID,
									        			KEY_UNITNAME,
									        			KEY_USERID,
	                                                    KEY_TRACKINGALERTTITLE,
														KEY_TRACKINGALERTCONTENT,
	        										};
	        
	        
	        String lsTablas			= TBL_POSITIONS;
	        
	        for (BeanUnit u : lstUnits) {
	        	String lsWhere			= KEY_USERID+ " = "+ DatabaseUtils.sqlEscapeString(UserID)+" and "+KEY_UNITID+ " = "+ DatabaseUtils.sqlEscapeString(u.getUnitID());
	        	String ordeBy = KEY_POSITIONID + " DESC";
	        	
	        	// *************** CONSULTA *********************//
		        final SQLiteDatabase db = this.getWritableDatabase();        
		        
		        // Limit "1" with positionID DESC keeps only the highest-numbered row; the order is
		        // numeric because positionID is an integer key, so ID 100 beats 99.
		        Cursor cursor = db.query(lsTablas, laColumnas, lsWhere, null, null, null, ordeBy, "1");
		        
		        if (cursor.moveToFirst()){
		        	do {
		        		BeanPosition beanPosition = new BeanPosition();
		        		beanPosition.setUnitID(cursor.getString(cursor.getColumnIndex(KEY_UNITID)));
		        		beanPosition.setPositionID(cursor.getString(cursor.getColumnIndex(KEY_POSITIONID)));
		        		beanPosition.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
		        		beanPosition.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
		        		beanPosition.setSpeed(cursor.getString(cursor.getColumnIndex(KEY_SPEED)));
		        		beanPosition.setHeading(cursor.getString(cursor.getColumnIndex(KEY_HEADING)));
		        		beanPosition.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
		        		beanPosition.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
		        		beanPosition.setPoi(cursor.getString(cursor.getColumnIndex(KEY_POI)));
		        		beanPosition.setIsValid(cursor.getString(cursor.getColumnIndex(KEY_ISVALID)));
		        		beanPosition.setUnitName(cursor.getString(cursor.getColumnIndex(KEY_UNITNAME)));
		        		beanPosition.setUserID(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
                        beanPosition.setTrackingAlertTitle(cursor.getString(cursor.getColumnIndex(KEY_TRACKINGALERTTITLE)));
                        beanPosition.setTrackingAlertContent(cursor.getString(cursor.getColumnIndex(KEY_TRACKINGALERTCONTENT)));
		        		lista.add(beanPosition);
					} while (cursor.moveToNext());
				
		        }
		        cursor.close();
		        db.close();
		        
	        }
	        
	        
	        return 	lista;
	    }

	 
	 /**************************************************************************************************
	  * XXXXX POSITION XXXXXXXXXXXXXXXXXXXXXXXXXX
	  **************************************************************************************************/       

	 public List<BeanPosition> fetchUnitTrackingPositions(String unitID, String unitName, String userID){

		 // Returns the unit's whole track for this user in ascending positionID order.
		 List<BeanPosition> lista = new ArrayList<>();
		 
		// *************** TABLA *********************//
		 String[] laColumnas		= new String[] {	KEY_UNITID,
				 									KEY_POSITIONID,
				 									KEY_LATITUDE,
				 									KEY_LONGITUDE,
				 									KEY_SPEED,
													KEY_HEADING,
													KEY_STATUS,
													KEY_TIME,
													KEY_POI,
													KEY_ISVALID,
													KEY_UNITNAME,
													KEY_USERID,
                                                    KEY_TRACKINGALERTTITLE,
													KEY_TRACKINGALERTCONTENT,
		 		                            };  
		 
		 
		 
		 	String lsTablas			= TBL_POSITIONS;
		 	
		 	String lsWhere			= KEY_USERID+ " = "+ DatabaseUtils.sqlEscapeString(userID)+" and "+KEY_UNITID+ " = "+ DatabaseUtils.sqlEscapeString(unitID);		 	
		 	String ordeBy = KEY_POSITIONID + " ASC";
	        	
	        	// *************** CONSULTA *********************//
		        final SQLiteDatabase db = this.getWritableDatabase();        
		        
		        Cursor cursor = db.query(lsTablas, laColumnas, lsWhere, null, null, null, ordeBy);
		        
		        if (cursor.moveToFirst()){
		        	do {
		        		BeanPosition beanPosition = new BeanPosition();
		        		beanPosition.setUnitID(cursor.getString(cursor.getColumnIndex(KEY_UNITID)));
		        		beanPosition.setPositionID(cursor.getString(cursor.getColumnIndex(KEY_POSITIONID)));
		        		beanPosition.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
		        		beanPosition.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
		        		beanPosition.setSpeed(cursor.getString(cursor.getColumnIndex(KEY_SPEED)));
		        		beanPosition.setHeading(cursor.getString(cursor.getColumnIndex(KEY_HEADING)));
		        		beanPosition.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
		        		beanPosition.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
		        		beanPosition.setPoi(cursor.getString(cursor.getColumnIndex(KEY_POI)));
		        		beanPosition.setIsValid(cursor.getString(cursor.getColumnIndex(KEY_ISVALID)));
		        		// The unitName argument replaces the stored unit name on every point.
		        		beanPosition.setUnitName(unitName);
		        		beanPosition.setUserID(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
                        beanPosition.setTrackingAlertTitle(cursor.getString(cursor.getColumnIndex(KEY_TRACKINGALERTTITLE)));
                        beanPosition.setTrackingAlertContent(cursor.getString(cursor.getColumnIndex(KEY_TRACKINGALERTCONTENT)));
                        // A null alert column gets a display default: title "No Alerts" and empty
                        // content.
                        if (beanPosition.getTrackingAlertTitle() == null) {
                            beanPosition.setTrackingAlertTitle("No Alerts");
                        }
                        if (beanPosition.getTrackingAlertContent() == null) {
                            beanPosition.setTrackingAlertContent("");
                        }
		        		// Points with an empty latitude or longitude are dropped. A null
		        		// coordinate is kept, because "".equals(null) is false.
		        		if (!"".equals(beanPosition.getLatitude()) && !"".equals(beanPosition.getLongitude())){
		        			lista.add(beanPosition);
		        		}

		        		
					} while (cursor.moveToNext());
				
		        }
		        cursor.close();
		        db.close();

	        
	        
	        return 	lista;
	    }
	 
	 
	 
	 /**
	  * Returns, as text, the smallest position ID among the user's 20 highest.
	  */
	 public String fetchLastStoredRIDFromDB(String UserID){
		 
		 // Starts at Long.MAX_VALUE so the first parsed ID always becomes the minimum; with no
		 // stored positions the method returns "9223372036854775807".
		 Long minorStoredRID = Long.MAX_VALUE;
		 		 		 
		// *************** TABLA *********************//
		 String[] laColumnas		= new String[] {	KEY_UNITID,
				 									KEY_POSITIONID,
				 									KEY_LATITUDE,
				 									KEY_LONGITUDE,
				 									KEY_SPEED,
													KEY_HEADING,
													KEY_STATUS,
													KEY_TIME,
													KEY_POI,
													KEY_ISVALID,
													KEY_UNITNAME,
													KEY_USERID,
                                                    KEY_TRACKINGALERTTITLE,
													KEY_TRACKINGALERTCONTENT,
		 		                            };
		 
		 
		 
		 	String lsTablas			= TBL_POSITIONS;
		 	String lsWhere			= KEY_USERID+ " = "+ DatabaseUtils.sqlEscapeString(UserID);
		 	String ordeBy 			= KEY_POSITIONID + " DESC";
	        	
	        	// *************** CONSULTA *********************//
		        final SQLiteDatabase db = this.getWritableDatabase();        
		        
		        // DESC with limit "20" returns the 20 highest IDs. With IDs 1 to 50 stored, rows
		        // 50 down to 31 come back and "31" is returned; with fewer than 20 rows, the
		        // smallest stored ID is returned.
		        Cursor cursor = db.query(lsTablas, laColumnas, lsWhere, null, null, null, ordeBy, "20");
		        
		        if (cursor.moveToFirst()){
		        	do {
		        		String ls = cursor.getString(cursor.getColumnIndex(KEY_POSITIONID));
		        		// Empty text is skipped. An INTEGER PRIMARY KEY value always reads back as
		        		// digits, so ls is not null here.
		        		if (!ls.equals("")){
			        		Log.v("ls", ls);
			        		Log.v("ls_min", String.valueOf(minorStoredRID));
			        		if (Long.parseLong(ls) < minorStoredRID ){
			        			minorStoredRID = Long.parseLong(ls);
			        		}
		        		}
					} while (cursor.moveToNext());
		        }
		        cursor.close();
		        db.close();
		        
	        return String.valueOf(minorStoredRID);
	 }
	 
	 
	 /**
	  * Reports whether the user already has a stored position with this ID.
	  */
	 public Boolean checkIfRIDexists(String rid, String userID){
		 
		 Boolean RIDexists = false;
		 
		 // *************** TABLA *********************//
		 String[] laColumnas		= new String[] {	KEY_UNITID,
				 									KEY_POSITIONID,
				 									KEY_LATITUDE,
				 									KEY_LONGITUDE,
				 									KEY_SPEED,
													KEY_HEADING,
													KEY_STATUS,
													KEY_TIME,
													KEY_POI,
													KEY_ISVALID,
													KEY_UNITNAME,
													KEY_USERID,
                                                    KEY_TRACKINGALERTTITLE,
													KEY_TRACKINGALERTCONTENT,
		 		                            };
		 		 
		 	String lsTablas			= TBL_POSITIONS;
		 	
		 	// rid is compared as a quoted literal, but SQLite applies the column's INTEGER
		 	// affinity in the comparison, so '123' still matches the stored 123.
		 	String lsWhere			= KEY_USERID+ " = "+ DatabaseUtils.sqlEscapeString(userID)
		 			+" and "+KEY_POSITIONID+ " = "+ DatabaseUtils.sqlEscapeString(rid);
		 	
		 	String ordeBy = KEY_POSITIONID + " DESC";
	        	
	        	// *************** CONSULTA *********************//
		        final SQLiteDatabase db = this.getWritableDatabase();        
		        
		        Cursor cursor = db.query(lsTablas, laColumnas, lsWhere, null, null, null, ordeBy, "1");
		        
		        if (cursor.moveToFirst()){
		        	do {
		        		
		        		BeanPosition beanPosition = new BeanPosition();
		        		beanPosition.setPositionID(cursor.getString(cursor.getColumnIndex(KEY_POSITIONID)));
		        		// Any row found carries non-null numeric positionID text, so finding a row
		        		// sets the result to true; no row leaves it false.
		        		if (beanPosition.getPositionID() != null && beanPosition.getPositionID() != ""){
		        			RIDexists = true;
		        		}
		        		
		        	
					} while (cursor.moveToNext());
					
		        }
		        cursor.close();
		        db.close();
		        
	        return RIDexists;
	 }
	 
	 /**
	  * Returns true only when this user's row for the unit has pollUnitLocationSent equal to 1; 0,
	  * any other number or a missing row give false.
	  */
	 public Boolean checkIfPollUnitLocationSent(String unitID, String userID){
		 
		 Boolean pollUnitLocationSent = false;
		 
				// *************** TABLA *********************//
		 String[] laColumnas		= new String[] {	KEY_UNITID,
				 	 	 	 	 	 	 	 	 	KEY_NAME,
									        			KEY_LASTPOSITIONID,
									        			KEY_LASTSTATUS,
									        			KEY_FLEETID,
									        			KEY_USERID,
						                                KEY_OUTPUTSTATUS,
						                                KEY_SYSTEMSTATUS,
						                                KEY_GEOFENCESTATUS,
						                                KEY_GEOFENCERADIUS,
						                                KEY_BLOCKENDTIME,
						                                KEY_UNITTYPE,
						                                KEY_POLLUNITLOCATIONSENT,
		 		                            };
		 		 
		 	String lsTablas			= TBL_UNITS;
		 	
		
		 	
		 	String lsWhere			= KEY_USERID + " = "+ DatabaseUtils.sqlEscapeString(userID)
		 			+" and "+KEY_UNITID+ " = "+ DatabaseUtils.sqlEscapeString(unitID);		 	
		 	Log.v("sql",lsWhere);
		 	// The ordering and the limit of 1 do not change the result, since unitID is the
		 	// primary key and at most one row matches.
		 	String ordeBy = KEY_UNITID + " DESC";
	        	
	        	// *************** CONSULTA *********************//
		        final SQLiteDatabase db = this.getWritableDatabase();        
		        
		        Cursor cursor = db.query(lsTablas, laColumnas, lsWhere, null, null, null, ordeBy, "1");
		        
		        if (cursor.moveToFirst()){
		        	do {
		        		
		        		BeanUnit beanUnit = new BeanUnit();
		        		// parseInt throws NumberFormatException if the column is null or not
		        		// numeric, so the flag has to be written as integer text by insertUnits or
		        		// the update methods.
		        		beanUnit.setPollUnitLocationSent(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_POLLUNITLOCATIONSENT))));
		        		if (beanUnit.getPollUnitLocationSent() != null && beanUnit.getPollUnitLocationSent().equals(1) ){
		        			pollUnitLocationSent = true;
		        		}
		        		
		        	
					} while (cursor.moveToNext());
					
		        }
		        cursor.close();
		        db.close();
		        
	        return pollUnitLocationSent;
	 }
	 
	 
	/**
	 * Writes the long as quoted text into the TEXT column, for example 12345 becomes '12345'.
	 * Matches on unitID only, with no user filter, and leaves the database open.
	 */
	public void updateBlockedEndTime(String unitID, long blockedEndTime){
		String strSQL = "UPDATE " + TBL_UNITS + " SET "
				+ KEY_BLOCKENDTIME + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(blockedEndTime))
				+ " WHERE " + KEY_UNITID
				+ "=" + DatabaseUtils.sqlEscapeString(unitID);

		final SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(strSQL);


	}

	/**
	 * Sets the same flag on every unit of the user, then closes the database. Pass integer text
	 * such as "0" or "1": INTEGER affinity stores it as a number, and checkIfPollUnitLocationSent
	 * can parse it.
	 */
	public void updateAllPollUnitLocationSent(String pollUnitLocationSent, String userID){
		String strSQL = "UPDATE " + TBL_UNITS + " SET "
				+ KEY_POLLUNITLOCATIONSENT + " = " + DatabaseUtils.sqlEscapeString(pollUnitLocationSent)
				+ " WHERE " + KEY_USERID
				+ "=" + DatabaseUtils.sqlEscapeString(userID);

		final SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(strSQL);
		db.close();

	}


	/**
	 * Same as updateAllPollUnitLocationSent, but for one unit, matched by both unit ID and user
	 * ID.
	 */
	public void updatePollUnitLocationSent(String unitID, String pollUnitLocationSent, String userID){
		String strSQL = "UPDATE " + TBL_UNITS + " SET "
				+ KEY_POLLUNITLOCATIONSENT + " = " + DatabaseUtils.sqlEscapeString(pollUnitLocationSent)
				+ " WHERE " + KEY_UNITID
				+ "=" + DatabaseUtils.sqlEscapeString(unitID) + " "
				+ " and " + KEY_USERID
				+ "=" + DatabaseUtils.sqlEscapeString(userID);

		final SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(strSQL);
		db.close();

	}




	 /**
	  * Matched by unitID only, and the database is left open. The value should be integer text,
	  * since getUnits parses this column with Integer.valueOf.
	  */
	 public void updateSystemStatus(String unitID, String systemStatus){
		 String strSQL = "UPDATE " + TBL_UNITS + " SET " 
					+ KEY_SYSTEMSTATUS + " = " + DatabaseUtils.sqlEscapeString(systemStatus)					
					+ " WHERE " + KEY_UNITID 
					+ "=" + DatabaseUtils.sqlEscapeString(unitID);
	
	final SQLiteDatabase db = this.getWritableDatabase();
	db.execSQL(strSQL);
			
	 }
	 
	/**
	 * Same pattern for geofenceStatus, which the unit readers also parse as an integer, so pass
	 * integer text.
	 */
	public void updateGeofenceStatus(String unitID, String geofenceStatus){
		String strSQL = "UPDATE " + TBL_UNITS + " SET "
				+ KEY_GEOFENCESTATUS + " = " + DatabaseUtils.sqlEscapeString(geofenceStatus)
				+ " WHERE " + KEY_UNITID
				+ "=" + DatabaseUtils.sqlEscapeString(unitID);

		final SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(strSQL);
	}

	/**
	 * geofenceRadius is TEXT and read back without parsing, so any string is kept exactly as
	 * given.
	 */
	public void updateGeofenceRadius(String unitID, String geofenceRadius){
		 String strSQL = "UPDATE " + TBL_UNITS + " SET " 
					+ KEY_GEOFENCERADIUS + " = " + DatabaseUtils.sqlEscapeString(geofenceRadius)										
					+ " WHERE " + KEY_UNITID 
					+ "=" + DatabaseUtils.sqlEscapeString(unitID);
	
	final SQLiteDatabase db = this.getWritableDatabase();
	db.execSQL(strSQL);
			
	 }
	
	
	/**
	 * Single-unit form of getLastPositions. It returns the user's highest-numbered position for
	 * this unit, or null when there is none, unlike fetchUnitByID, which never returns null.
	 */
	public BeanPosition getLastPositionsUnit(String UserID, String unitID){
		
		BeanPosition bean = null;
	 String[] laColumnas		= new String[] {	KEY_UNITID,
			 									KEY_POSITIONID,
			 									KEY_LATITUDE,
			 									KEY_LONGITUDE,
			 									KEY_SPEED,
												KEY_HEADING,
												KEY_STATUS,
												KEY_TIME,
												KEY_POI,
												KEY_ISVALID,
												KEY_UNITNAME,
												KEY_USERID,
                                                KEY_TRACKINGALERTTITLE,
												KEY_TRACKINGALERTCONTENT,
	 		                            };
	 
		
		String lsTablas			= TBL_POSITIONS;
		
		String lsWhere			= KEY_USERID+ " = "+ DatabaseUtils.sqlEscapeString(UserID)+" and "+KEY_UNITID+ " = "+ DatabaseUtils.sqlEscapeString(unitID);
      	String ordeBy = KEY_POSITIONID + " DESC";
           	
           	// *************** CONSULTA *********************//
	        final SQLiteDatabase db = this.getWritableDatabase();        
	        
	        Cursor cursor = db.query(lsTablas, laColumnas, lsWhere, null, null, null, ordeBy, "1");
	        
	        if (cursor.moveToFirst()){
	        	do {
	        		// With limit "1" the loop runs at most once, so bean ends up as that one row
	        		// or stays null.
	        		bean = new BeanPosition();
	        		
	        		bean.setUnitID(cursor.getString(cursor.getColumnIndex(KEY_UNITID)));
	        		bean.setPositionID(cursor.getString(cursor.getColumnIndex(KEY_POSITIONID)));
	        		bean.setLatitude(cursor.getString(cursor.getColumnIndex(KEY_LATITUDE)));
	        		bean.setLongitude(cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE)));
	        		bean.setSpeed(cursor.getString(cursor.getColumnIndex(KEY_SPEED)));
	        		bean.setHeading(cursor.getString(cursor.getColumnIndex(KEY_HEADING)));
	        		bean.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
	        		bean.setTime(cursor.getString(cursor.getColumnIndex(KEY_TIME)));
	        		bean.setPoi(cursor.getString(cursor.getColumnIndex(KEY_POI)));
	        		bean.setIsValid(cursor.getString(cursor.getColumnIndex(KEY_ISVALID)));
	        		bean.setUnitName(cursor.getString(cursor.getColumnIndex(KEY_UNITNAME)));
	        		bean.setUserID(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
                    bean.setTrackingAlertTitle(cursor.getString(cursor.getColumnIndex(KEY_TRACKINGALERTTITLE)));
                    bean.setTrackingAlertContent(cursor.getString(cursor.getColumnIndex(KEY_TRACKINGALERTCONTENT)));

				} while (cursor.moveToNext());
	        }
	        cursor.close();
	        db.close();
	        
	        return 	bean;
	 }
	
	

}
