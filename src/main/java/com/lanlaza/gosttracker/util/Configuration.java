/*
 * Turns a tracking server's position messages into local position, unit and fleet records, and
 * keeps a few app settings in SharedPreferences. Server endpoints come from a properties file read
 * through Utilitario, while the token, the save-user flag and the logged-in user each live in
 * their own preference file. getUser supplies the user ID and last RID that every position method
 * reads, so a user must have been stored with setUser before those methods run. savePositions and
 * savePosition handle a list or a single ReturnMessageBean, filter and dedupe in memory, then
 * write through DatabaseHelper. unitsWithNewPositions only reports unit names, and the checkFwdCmd
 * pair store one unit's position and its armed, geofence and radius state.
 */
package com.lanlaza.gosttracker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.lanlaza.gosttracker.bean.BeanFleet;
import com.lanlaza.gosttracker.bean.BeanPosition;
import com.lanlaza.gosttracker.bean.BeanUnit;
import com.lanlaza.gosttracker.bean.BeanUser;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean2;
import com.lanlaza.gosttracker.bean.MessageDeliveryParentBean3;
import com.lanlaza.gosttracker.bean.ReturnMessageBean;
import com.lanlaza.gosttracker.dal.DatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All members are static and the class keeps no instance state, so each call reopens its
 * preference file, builds a new Gson or creates its own DatabaseHelper.
 */
public class Configuration {

	public static final String DATABASE_NAME = "db_gost";
	public static final int TIEMPOSEG = 1000;
	public static final int TIEMPOMIN = 60;
	public static final int TIEMPOTIMEOUT = 60000;
	public static final int TIEMPOTIMECOUNTDOWN = 300000;

	/**
	 * Each URL getter re-reads the properties through Utilitario on every call and returns the
	 * value for a single key, with no caching and no check of the value, so a changed or missing
	 * entry is seen on the next call.
	 */
	public static String fnUrlLogin(Context poContext) {
		String lsIpServer = Utilitario.readProperties(poContext).getProperty(
				"IP_SERVER_LOGIN");
		return lsIpServer;
	}

	public static String fnUrlLastIdentifier(Context poContext) {
		String lsIpServer = Utilitario.readProperties(poContext).getProperty(
				"IP_SERVER_LASTIDENTIFIER");
		return lsIpServer;
	}

	public static String fnUrlDelivery(Context poContext) {
		String lsIpServer = Utilitario.readProperties(poContext).getProperty(
				"IP_SERVER_DELIVERY");
		return lsIpServer;
	}

	public static String fnUrlOutput(Context poContext) {
		String lsIpServer = Utilitario.readProperties(poContext).getProperty(
				"IP_SERVER_OUTPUT");
		return lsIpServer;
	}

	public static String fnUrlGeofence(Context poContext) {
		String lsIpServer = Utilitario.readProperties(poContext).getProperty(
				"IP_SERVER_GEOFENCE");
		return lsIpServer;
	}

	public static String fnUrlPollUnitLocation(Context poContext) {
		String lsIpServer = Utilitario.readProperties(poContext).getProperty(
				"IP_SERVER_POLLUNITLOCATION");
		return lsIpServer;
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; the default "" means callers get an empty string rather than
	 * null before the first setToken.
	 */
	public static String getToken(Context ctx){
		SharedPreferences shared = ctx.getSharedPreferences("tokenS", 0);
		String token = shared.getString("token", "");
		return token;
	}
	public static void setToken(Context ctx, String token ){
		SharedPreferences shared = ctx.getSharedPreferences("tokenS", 0);
		SharedPreferences.Editor edit = shared.edit();
		// clear() removes every key in the file before the new token is put, so the file only ever
		// holds the latest token; commit() writes synchronously and blocks until the write
		// finishes.
		edit.clear();
		edit.putString("token", token);
		edit.commit();
	}
	
	/**
	 * Returns false until setSaveUser has stored a value in the "saveB" file.
	 */
	public static Boolean getSaveUser(Context ctx){
		SharedPreferences shared = ctx.getSharedPreferences("saveB", 0);
		Boolean save = shared.getBoolean("save", false);
		return save;
	}
	public static void setSaveUser(Context ctx, Boolean save ){
		SharedPreferences shared = ctx.getSharedPreferences("saveB", 0);
		SharedPreferences.Editor edit = shared.edit();
		// Same clear-then-put pattern as setToken; a null Boolean argument fails when it is
		// unboxed for putBoolean.
		edit.clear();
		edit.putBoolean("save", save);
		edit.commit();
	}

	public static BeanUser getUser(Context ctx){
		String json="";
		Gson gson = new Gson();
		SharedPreferences shared = ctx.getSharedPreferences("userS", 0);
		// With no stored user the default "" is handed to Gson, which yields null for empty input,
		// so callers get null rather than an empty BeanUser and must check it.
		json = shared.getString("user", "");
		BeanUser user = gson.fromJson(json,
				new TypeToken<BeanUser>() {
		}.getType());
		return user;
	}
	public static void setUser(Context ctx, BeanUser user ){
		Gson gson = new Gson();
		SharedPreferences shared = ctx.getSharedPreferences("userS", 0);
		SharedPreferences.Editor edit = shared.edit();
		edit.clear();
		// The whole user bean goes in as one JSON string under "user", replacing any previous user
		// after clear(); getUser reverses this with the same Gson mapping.
		edit.putString("user", gson.toJson(user));
		edit.commit();
	}


	/**
	 * Walks every ReturnMessageBean of a list response, builds a BeanPosition per usable message
	 * plus one BeanUnit per distinct unit ID and one BeanFleet per distinct fleet, then writes
	 * them as one batch. Each message is parsed inside its own try, so a message that throws, for
	 * example on a null latitude, a non-string POI or a non-numeric rid, is logged with its index
	 * and skipped while the remaining messages still go through.
	 */
	public static void savePositions(Context ctx,
			MessageDeliveryParentBean2 bean) {
		BeanUser user = Configuration.getUser(ctx);
		List<BeanFleet> lstFleet = new ArrayList<BeanFleet>();
		List<BeanUnit> lstUnit = new ArrayList<BeanUnit>();
		List<BeanPosition> lstPosition = new ArrayList<BeanPosition>();

		// Position of the current message in the list; it only appears in the log lines so a
		// failing message can be located.
		int ind = 0;

		for (ReturnMessageBean item : bean.MessageDelivery.ReturnMessage) {
			try {
				Log.v("item", String.valueOf(ind));

				String positionID = item.rid;
				String unitID = item.AdC.$;
				String unitName = item.Unit;
				String fleetID = item.Fleet;
				String isValid = item.MessageData.PositionReport.valid;
				String longitude = item.MessageData.PositionReport.Longitude;
				String latitude = item.MessageData.PositionReport.Latitude;
				String poi = "";
				// POI may arrive as a JSON array or as a single value; only a single value is
				// kept, and an array leaves poi as "". A single value that is not a String makes
				// the cast throw and drops the message.
				if (item.MessageData.PositionReport.POI instanceof List<?>) {
				} else {
					poi = (String) item.MessageData.PositionReport.POI;
				}

				String speed = item.MessageData.PositionReport.Speed;
				String heading = item.MessageData.PositionReport.Heading;
				String status = item.Status.$;
				String time = item.Status.time;

				String warning = item.MessageData.Warning;
				// Missing warning or alert text becomes "" so the equalsIgnoreCase checks below
				// never run on null.
				if (warning == null) {
					warning = "";
				}

				String alert = item.MessageData.Alert;
				if (alert == null) {
					alert = "";
				}

				String trackingAlertTitle = "No Alerts";
				String trackingAlertContent = "";

				// Warning wins over alert for the title: warning "panic" gives "PANIC" even when
				// an alert is set; with warning empty and alert "speed" the title is "SPEED"; with
				// both empty it stays "No Alerts".
				if (!warning.equalsIgnoreCase("")) {
					trackingAlertTitle = warning.toUpperCase();
				} else {
					if (!alert.equalsIgnoreCase("")) {
						trackingAlertTitle = alert.toUpperCase();
					}
				}

				// Alert content is only searched when a warning or alert is present, otherwise it
				// stays "". This search has no inner try, unlike the status blocks below, so a
				// malformed state entry throws to the per-message catch and the whole message is
				// dropped.
				if ((!warning.equalsIgnoreCase(""))
						|| (!alert.equalsIgnoreCase(""))) {
					// State may be a JSON array of objects or one object; Gson's untyped parsing
					// produces LinkedTreeMap for each object, which is why both shapes are cast to
					// that map type.
					if (item.MessageData.StateData.State instanceof List<?>) {
						for (Object objTrackingStateDataColums : (List<?>) item.MessageData.StateData.State) {
							LinkedTreeMap<String, Object> trackingStateDataColums = (LinkedTreeMap<String, Object>) objTrackingStateDataColums;

							String name = trackingStateDataColums.get("name")
									.toString();
							// The first entry that is not CannedMessage, SystemDisarmed or
							// SystemArmed wins outright; SystemDisarmed or SystemArmed only count
							// when their "$" is "1". Example: [CannedMessage, SystemArmed $=0,
							// Panic] passes over the first two and ends with "Panic"; [SystemArmed
							// $=1, Panic] stops at "SystemArmed".
							if (!name.equalsIgnoreCase("CannedMessage")
									&& !name.equalsIgnoreCase("SystemDisarmed")
									&& !name.equalsIgnoreCase("SystemArmed")) {
								trackingAlertContent = name;
								break;
							} else {
								if (name.equalsIgnoreCase("SystemDisarmed")
										|| (name.equalsIgnoreCase("SystemArmed") && (trackingAlertContent
												.equalsIgnoreCase("")))) {
									String value = trackingStateDataColums.get(
											"$").toString();
									if (value.equalsIgnoreCase("1")) {
										trackingAlertContent = name;
										break;
									}
								}
							}
						}
					} else {
						// handle a single response
						LinkedTreeMap<String, Object> trackingStateDataColums = (LinkedTreeMap<String, Object>) item.MessageData.StateData.State;

						String name = trackingStateDataColums.get("name")
								.toString();
						// Same content rules for a single state object, with no loop to break out
						// of.
						if (!name.equalsIgnoreCase("CannedMessage")
								&& !name.equalsIgnoreCase("SystemDisarmed")
								&& !name.equalsIgnoreCase("SystemArmed")) {
							trackingAlertContent = name;
						} else {
							if (name.equalsIgnoreCase("SystemDisarmed")
									|| (name.equalsIgnoreCase("SystemArmed") && (trackingAlertContent
											.equalsIgnoreCase("")))) {
								String value = trackingStateDataColums.get("$")
										.toString();
								if (value.equalsIgnoreCase("1")) {
									trackingAlertContent = name;
								}
							}
						}
					}
				}

				// unitType stays "" unless a tag named TYPE is found; in a tag list the last TYPE
				// entry wins because the loop does not stop at a match.
				String unitType = "";

				// Tag parsing has its own catch, so a missing UnitData or a malformed tag only
				// loses the type, not the message; a TYPE read before the failure is kept.
				try {
					if (item.UnitData.Tag instanceof List<?>) {
						for (Object objUnitLabelDataColums : (List<?>) item.UnitData.Tag) {
							LinkedTreeMap<String, Object> unitLabelDataColums = (LinkedTreeMap<String, Object>) objUnitLabelDataColums;

							String title = unitLabelDataColums.get("name")
									.toString();

							if (title.equalsIgnoreCase("TYPE")) {
								unitType = unitLabelDataColums.get("$")
										.toString();
							}
						}
					} else {
						LinkedTreeMap<String, Object> unitLabelDataColums = (LinkedTreeMap<String, Object>) item.UnitData.Tag;

						String title = unitLabelDataColums.get("name")
								.toString();

						if (title.equalsIgnoreCase("TYPE")) {
							unitType = unitLabelDataColums.get("$").toString();
						}
					}
				} catch (Exception ex) {

				}

				// -1 marks a state the response did not report; these values reach the BeanUnit
				// unchanged when neither block below sets them.
				Integer outputStatus = -1;
				Integer systemStatus = -1;
				Integer geofenceStatus = -1;
				// default geofence radius when the unit does not specify one
				String geofenceRadius = "500";

				// Unit-level state is read first: Output sets outputStatus, SystemArmed sets both
				// system and geofence status from its "$", GeoRad replaces the radius as text.
				// Example: [Output $=1, SystemArmed $=0, GeoRad $=250] gives output 1, system 0,
				// geofence 0 and radius "250". A non-numeric "$" throws NumberFormatException, the
				// empty catch swallows it, and entries after it are not read.
				try {
					if (item.UnitData.UnitStateData.State instanceof List<?>) {
						for (Object objStateDataColums : (List<?>) item.UnitData.UnitStateData.State) {
							LinkedTreeMap<String, Object> unitStateDataColums = (LinkedTreeMap<String, Object>) objStateDataColums;

							String title = unitStateDataColums.get("name")
									.toString();

							if (title.equalsIgnoreCase("Output")) {
								outputStatus = Integer
										.valueOf(unitStateDataColums.get("$")
												.toString());
							} else {
								if (title.equalsIgnoreCase("SystemArmed")) {
									systemStatus = Integer
											.valueOf(unitStateDataColums.get(
													"$").toString());
									geofenceStatus = Integer
											.valueOf(unitStateDataColums.get(
													"$").toString());
								} else {
									if (title.equalsIgnoreCase("GeoRad")) {
										geofenceRadius = unitStateDataColums
												.get("$").toString();
									}
								}
							}
						}
					} else {
						LinkedTreeMap<String, Object> unitStateDataColums = (LinkedTreeMap<String, Object>) item.UnitData.UnitStateData.State;

						String title = unitStateDataColums.get("name")
								.toString();

						if (title.equalsIgnoreCase("Output")) {
							outputStatus = Integer.valueOf(unitStateDataColums
									.get("$").toString());
						} else {
							if (title.equalsIgnoreCase("SystemArmed")) {
								systemStatus = Integer
										.valueOf(unitStateDataColums
												.get("$").toString());
								geofenceStatus = Integer
										.valueOf(unitStateDataColums
												.get("$").toString());
							} else {
								if (title.equalsIgnoreCase("GeoRad")) {
									geofenceRadius = unitStateDataColums.get(
											"$").toString();
								}
							}
						}
					}
				} catch (Exception ex) {
				}

				// Message-level state runs second so it overrides the unit-level values:
				// SystemDisarmed with "$" 1 forces both statuses to 0, SystemArmed with 1 forces
				// both to 1, and any other value leaves them alone. In a list the last matching
				// entry wins, so [SystemDisarmed 1, SystemArmed 1] ends at 1.
				try {

					if (item.MessageData.StateData.State instanceof List<?>) {
						for (Object objStateDataColums : (List<?>) item.MessageData.StateData.State) {
							LinkedTreeMap<String, Object> stateDataColumn = (LinkedTreeMap<String, Object>) objStateDataColums;

							String title = stateDataColumn.get("name")
									.toString();

							if (title.equalsIgnoreCase("SystemDisarmed")
									&& Integer.valueOf(stateDataColumn.get("$")
											.toString()) == 1) {
								systemStatus = 0;
								geofenceStatus = 0;
							} else {
								if (title.equalsIgnoreCase("SystemArmed")
										&& Integer.valueOf(stateDataColumn.get(
												"$").toString()) == 1) {
									systemStatus = 1;
									geofenceStatus = 1;
								}
							}
						}
					} else {
						LinkedTreeMap<String, Object> stateDataColumn = (LinkedTreeMap<String, Object>) item.MessageData.StateData.State;

						String title = stateDataColumn.get("name").toString();

						if (title.equalsIgnoreCase("SystemDisarmed")
								&& Integer.valueOf(stateDataColumn.get("$")
										.toString()) == 1) {
							systemStatus = 0;
							geofenceStatus = 0;
						} else {
							if (title.equalsIgnoreCase("SystemArmed")
									&& Integer.valueOf(stateDataColumn.get("$")
											.toString()) == 1) {
								systemStatus = 1;
								geofenceStatus = 1;
							}
						}
					}
				} catch (Exception ex) {

				}

				// The position keeps the server's strings as they are; latitude, longitude, speed
				// and heading are not converted or range-checked here.
				BeanPosition positionObj = new BeanPosition();
				positionObj.setUnitID(unitID);
				positionObj.setUnitName(unitName);
				positionObj.setPositionID(positionID);
				positionObj.setLatitude(latitude);
				positionObj.setLongitude(longitude);
				positionObj.setSpeed(speed);
				positionObj.setHeading(heading);
				positionObj.setStatus(status);
				positionObj.setTime(time);
				positionObj.setPoi(poi);
				positionObj.setIsValid(isValid);
				positionObj.setUserID(user.getUserID());
				positionObj.setTrackingAlertTitle(trackingAlertTitle);
				positionObj.setTrackingAlertContent(trackingAlertContent);

				// A position is kept only with non-empty coordinates and a rid not above the
				// user's lastRID, both parsed as long. Example: lastRID "150" keeps rid "120" and
				// drops rid "160"; a non-numeric rid or lastRID throws, and the per-message catch
				// skips the message.
				String lastRID = user.getLastRID();
				if (positionObj.getLatitude().length() > 0
						&& positionObj.getLongitude().length() > 0
						&& Long.parseLong(positionObj.getPositionID()) <= Long
								.parseLong(lastRID)) {

					// Every kept message adds its position even when its unit is already in
					// lstUnit, so one unit can contribute several positions to the batch.
					lstPosition.add(positionObj);

					BeanUnit unit = new BeanUnit();
					unit.setUnitID(unitID);
					unit.setName(unitName);
					unit.setLastPositionID(positionID);
					unit.setLastStatus(status);
					unit.setFleetID(fleetID);
					unit.setUserID(user.getUserID());
					unit.setOutputStatus(outputStatus);
					unit.setSystemStatus(systemStatus);
					unit.setGeofenceRadius(geofenceRadius);
					unit.setGeofenceStatus(geofenceStatus);
					unit.setBlockedEndTime(0);
					unit.setUnitType(unitType);
					unit.setPollUnitLocationSent(0);

					// Units are deduplicated by case-insensitive ID; the first kept message for a
					// unit supplies its BeanUnit, and later messages for that unit only add
					// positions.
					List<BeanUnit> unitSearched = new ArrayList<BeanUnit>();
					Iterator<BeanUnit> itr = lstUnit.iterator();
					while (itr.hasNext()) {
						BeanUnit u = itr.next();
						if (u.getUnitID().equalsIgnoreCase(unit.getUnitID())) {
							unitSearched.add(u);
						}
					}

					// A fleet is only looked at when a new unit appears; fleets are matched
					// case-insensitively and start inactive ("F") with zero units, the real count
					// being set after the loop.
					if (unitSearched.size() == 0) {
						BeanFleet fleet = new BeanFleet();
						fleet.setFleetID(fleetID);
						fleet.setIsActive("F");
						fleet.setNumberOfUnits(0);
						fleet.setUserID(unit.getUserID());

						List<BeanFleet> fleetSearched = new ArrayList<BeanFleet>();
						Iterator<BeanFleet> itrFleet = lstFleet.iterator();
						while (itrFleet.hasNext()) {
							BeanFleet f = itrFleet.next();
							if (f.getFleetID().equalsIgnoreCase(
									fleet.getFleetID())) {
								fleetSearched.add(f);
							}
						}

						if (fleetSearched.size() == 0) {
							lstFleet.add(fleet);
						}

						lstUnit.add(unit);
					}
				}
			} catch (Exception ex) {
				// Only the index is logged, not the exception, and the loop moves on to the next
				// message.
				Log.e("err", String.valueOf(ind));
			}
			ind++;
		}

		// Unit counts per fleet are computed once all messages are seen. Example: units A and B in
		// fleet F1 and unit C in F2 give F1 a count of 2 and F2 a count of 1.
		for (BeanFleet fleet : lstFleet) {
			Integer i = 0;
			for (BeanUnit u : lstUnit) {
				if (u.getFleetID().equalsIgnoreCase(fleet.getFleetID())) {
					i++;
				}
			}

			fleet.setNumberOfUnits(i);
		}

		// Nothing is written when no unit passed the filter; in that case no position was kept
		// either, since every kept position goes with a unit already in lstUnit or newly added.
		if (lstUnit.size() > 0) {
			DatabaseHelper db = new DatabaseHelper(ctx);

			// Units the user already has in the database are updated in place and only unknown
			// ones are inserted; this match uses case-sensitive equals, while the in-memory dedupe
			// above ignores case.
			List<BeanUnit> ls = db.getUnits(user.getUserID(), false);
			List<BeanUnit> lsClear = new ArrayList<BeanUnit>();
			for (BeanUnit u : lstUnit) {
				Boolean exists = false;
				for (BeanUnit u2 : ls) {
					if (u.getUnitID().equals(u2.getUnitID())) {
						exists = true;
					}
				}

				if (!exists) {
					lsClear.add(u);
				} else {
					db.updateUnit(u);
				}

			}

			// Fleets and positions are handed to DatabaseHelper without comparing them to rows
			// already stored.
			db.insertUnits(lsClear);
			db.insertFleets(lstFleet);
			db.insertPositions(lstPosition);
		}
	}

	/**
	 * Same pipeline as savePositions for a response whose ReturnMessage is a single bean instead
	 * of a list. The whole parse sits in one try, so any failure skips the only message and
	 * nothing is written; the error log then shows index 0.
	 */
	public static void savePosition(Context ctx,
			MessageDeliveryParentBean3 bean) {
		BeanUser user = Configuration.getUser(ctx);
		List<BeanFleet> lstFleet = new ArrayList<BeanFleet>();
		List<BeanUnit> lstUnit = new ArrayList<BeanUnit>();
		List<BeanPosition> lstPosition = new ArrayList<BeanPosition>();

		int ind = 0;

		ReturnMessageBean item;
		item = bean.MessageDelivery.ReturnMessage;

		try {
			String positionID = item.rid;
			String unitID = item.AdC.$;
			String unitName = item.Unit;
			String fleetID = item.Fleet;
			// Unlike the list version, a missing valid flag is stored as "" instead of null.
			String isValid = "";
			if (item.MessageData.PositionReport.valid != null) {
				isValid = item.MessageData.PositionReport.valid;
			}
			String longitude = item.MessageData.PositionReport.Longitude;
			String latitude = item.MessageData.PositionReport.Latitude;
			String poi = "";
			// POI, alert title and alert content follow the same rules as in savePositions,
			// including the lack of an inner catch for the alert content search.
			if (item.MessageData.PositionReport.POI instanceof List<?>) {
			} else {
				poi = (String) item.MessageData.PositionReport.POI;
			}

			String speed = item.MessageData.PositionReport.Speed;
			String heading = item.MessageData.PositionReport.Heading;
			String status = item.Status.$;
			String time = item.Status.time;

			String warning = item.MessageData.Warning;
			if (warning == null) {
				warning = "";
			}

			String alert = item.MessageData.Alert;
			if (alert == null) {
				alert = "";
			}

			String trackingAlertTitle = "No Alerts";
			String trackingAlertContent = "";

			if (!warning.equalsIgnoreCase("")) {
				trackingAlertTitle = warning.toUpperCase();
			} else {
				if (!alert.equalsIgnoreCase("")) {
					trackingAlertTitle = alert.toUpperCase();
				}
			}

			if ((!warning.equalsIgnoreCase(""))
					|| (!alert.equalsIgnoreCase(""))) {
				if (item.MessageData.StateData.State instanceof List<?>) {
					for (Object objTrackingStateDataColums : (List<?>) item.MessageData.StateData.State) {
						LinkedTreeMap<String, Object> trackingStateDataColums = (LinkedTreeMap<String, Object>) objTrackingStateDataColums;

						String name = trackingStateDataColums.get("name")
								.toString();
						if (!name.equalsIgnoreCase("CannedMessage")
								&& !name.equalsIgnoreCase("SystemDisarmed")
								&& !name.equalsIgnoreCase("SystemArmed")) {
							trackingAlertContent = name;
							break;
						} else {
							if (name.equalsIgnoreCase("SystemDisarmed")
									|| (name.equalsIgnoreCase("SystemArmed") && (trackingAlertContent
											.equalsIgnoreCase("")))) {
								String value = trackingStateDataColums.get("$")
										.toString();
								if (value.equalsIgnoreCase("1")) {
									trackingAlertContent = name;
									break;
								}
							}
						}
					}
				} else {
					// handle a single response
					LinkedTreeMap<String, Object> trackingStateDataColums = (LinkedTreeMap<String, Object>) item.MessageData.StateData.State;

					String name = trackingStateDataColums.get("name")
							.toString();
					if (!name.equalsIgnoreCase("CannedMessage")
							&& !name.equalsIgnoreCase("SystemDisarmed")
							&& !name.equalsIgnoreCase("SystemArmed")) {
						trackingAlertContent = name;
					} else {
						if (name.equalsIgnoreCase("SystemDisarmed")
								|| (name.equalsIgnoreCase("SystemArmed") && (trackingAlertContent
										.equalsIgnoreCase("")))) {
							String value = trackingStateDataColums.get("$")
									.toString();
							if (value.equalsIgnoreCase("1")) {
								trackingAlertContent = name;
							}
						}
					}
				}
			}

			String unitType = "";

			// Tag, unit-state and message-state parsing each keep their own catch, as in
			// savePositions, so a malformed section only leaves that section's defaults.
			try {
				if (item.UnitData.Tag instanceof List<?>) {
					for (Object objUnitLabelDataColums : (List<?>) item.UnitData.Tag) {
						LinkedTreeMap<String, Object> unitLabelDataColums = (LinkedTreeMap<String, Object>) objUnitLabelDataColums;

						String title = unitLabelDataColums.get("name")
								.toString();

						if (title.equalsIgnoreCase("TYPE")) {
							unitType = unitLabelDataColums.get("$").toString();
						}
					}
				} else {
					LinkedTreeMap<String, Object> unitLabelDataColums = (LinkedTreeMap<String, Object>) item.UnitData.Tag;

					String title = unitLabelDataColums.get("name").toString();

					if (title.equalsIgnoreCase("TYPE")) {
						unitType = unitLabelDataColums.get("$").toString();
					}
				}
			} catch (Exception ex) {

			}

			Integer outputStatus = -1;
			Integer systemStatus = -1;
			Integer geofenceStatus = -1;
			// default geofence radius when the unit does not specify one
			String geofenceRadius = "500";

			// Unit-level Output, SystemArmed and GeoRad values are read first and are then
			// overridden by the message's SystemArmed or SystemDisarmed entries in the next block.
			try {
				if (item.UnitData.UnitStateData.State instanceof List<?>) {
					for (Object objStateDataColums : (List<?>) item.UnitData.UnitStateData.State) {
						LinkedTreeMap<String, Object> unitStateDataColums = (LinkedTreeMap<String, Object>) objStateDataColums;

						String title = unitStateDataColums.get("name")
								.toString();

						if (title.equalsIgnoreCase("Output")) {
							outputStatus = Integer.valueOf(unitStateDataColums
									.get("$").toString());
						} else {
							if (title.equalsIgnoreCase("SystemArmed")) {
								systemStatus = Integer
										.valueOf(unitStateDataColums
												.get("$").toString());
								geofenceStatus = Integer
										.valueOf(unitStateDataColums
												.get("$").toString());
							} else {
								if (title.equalsIgnoreCase("GeoRad")) {
									geofenceRadius = unitStateDataColums.get(
											"$").toString();
								}
							}
						}
					}
				} else {
					LinkedTreeMap<String, Object> unitStateDataColums = (LinkedTreeMap<String, Object>) item.UnitData.UnitStateData.State;

					String title = unitStateDataColums.get("name").toString();

					if (title.equalsIgnoreCase("Output")) {
						outputStatus = Integer.valueOf(unitStateDataColums.get(
								"$").toString());
					} else {
						if (title.equalsIgnoreCase("SystemArmed")) {
							systemStatus = Integer.valueOf(unitStateDataColums
									.get("$").toString());
							geofenceStatus = Integer
									.valueOf(unitStateDataColums.get("$")
											.toString());
						} else {
							if (title.equalsIgnoreCase("GeoRad")) {
								geofenceRadius = unitStateDataColums.get("$")
										.toString();
							}
						}
					}
				}
			} catch (Exception ex) {
			}

			try {

				if (item.MessageData.StateData.State instanceof List<?>) {
					for (Object objStateDataColums : (List<?>) item.MessageData.StateData.State) {
						LinkedTreeMap<String, Object> stateDataColumn = (LinkedTreeMap<String, Object>) objStateDataColums;

						String title = stateDataColumn.get("name").toString();

						if (title.equalsIgnoreCase("SystemDisarmed")
								&& Integer.valueOf(stateDataColumn.get("$")
										.toString()) == 1) {
							systemStatus = 0;
							geofenceStatus = 0;
						} else {
							if (title.equalsIgnoreCase("SystemArmed")
									&& Integer.valueOf(stateDataColumn.get("$")
											.toString()) == 1) {
								systemStatus = 1;
								geofenceStatus = 1;
							}
						}
					}
				} else {
					LinkedTreeMap<String, Object> stateDataColumn = (LinkedTreeMap<String, Object>) item.MessageData.StateData.State;

					String title = stateDataColumn.get("name").toString();

					if (title.equalsIgnoreCase("SystemDisarmed")
							&& Integer.valueOf(stateDataColumn.get("$")
									.toString()) == 1) {
						systemStatus = 0;
						geofenceStatus = 0;
					} else {
						if (title.equalsIgnoreCase("SystemArmed")
								&& Integer.valueOf(stateDataColumn.get("$")
										.toString()) == 1) {
							systemStatus = 1;
							geofenceStatus = 1;
						}
					}
				}
			} catch (Exception ex) {

			}

			BeanPosition positionObj = new BeanPosition();
			positionObj.setUnitID(unitID);
			positionObj.setUnitName(unitName);
			positionObj.setPositionID(positionID);
			positionObj.setLatitude(latitude);
			positionObj.setLongitude(longitude);
			positionObj.setSpeed(speed);
			positionObj.setHeading(heading);
			positionObj.setStatus(status);
			positionObj.setTime(time);
			positionObj.setPoi(poi);
			positionObj.setIsValid(isValid);
			positionObj.setUserID(user.getUserID());
			positionObj.setTrackingAlertTitle(trackingAlertTitle);
			positionObj.setTrackingAlertContent(trackingAlertContent);

			// Same coordinate and lastRID filter as savePositions; with a single message, failing
			// the filter means nothing at all is written.
			String lastRID = user.getLastRID();
			if (positionObj.getLatitude().length() > 0
					&& positionObj.getLongitude().length() > 0
					&& Long.parseLong(positionObj.getPositionID()) <= Long
							.parseLong(lastRID)) {

				lstPosition.add(positionObj);

				BeanUnit unit = new BeanUnit();
				unit.setUnitID(unitID);
				unit.setName(unitName);
				unit.setLastPositionID(positionID);
				unit.setLastStatus(status);
				unit.setFleetID(fleetID);
				unit.setUserID(user.getUserID());
				unit.setOutputStatus(outputStatus);
				unit.setSystemStatus(systemStatus);
				unit.setGeofenceRadius(geofenceRadius);
				unit.setGeofenceStatus(geofenceStatus);
				unit.setBlockedEndTime(0);
				unit.setUnitType(unitType);
				unit.setPollUnitLocationSent(0);

				List<BeanUnit> unitSearched = new ArrayList<BeanUnit>();
				Iterator<BeanUnit> itr = lstUnit.iterator();
				while (itr.hasNext()) {
					BeanUnit u = itr.next();
					if (u.getUnitID().equalsIgnoreCase(unit.getUnitID())) {
						unitSearched.add(u);
					}
				}

				// With one message lstUnit is still empty here, so the unit and its fleet are
				// always added when the filter passes.
				if (unitSearched.size() == 0) {
					BeanFleet fleet = new BeanFleet();
					fleet.setFleetID(fleetID);
					fleet.setIsActive("F");
					fleet.setNumberOfUnits(0);
					fleet.setUserID(unit.getUserID());

					List<BeanFleet> fleetSearched = new ArrayList<BeanFleet>();
					Iterator<BeanFleet> itrFleet = lstFleet.iterator();
					while (itrFleet.hasNext()) {
						BeanFleet f = itrFleet.next();
						if (f.getFleetID().equalsIgnoreCase(fleet.getFleetID())) {
							fleetSearched.add(f);
						}
					}

					if (fleetSearched.size() == 0) {
						lstFleet.add(fleet);
					}

					lstUnit.add(unit);
				}
			}
		} catch (Exception ex) {
			Log.e("err", String.valueOf(ind));
		}

		// With a single kept unit its fleet count comes out as 1.
		for (BeanFleet fleet : lstFleet) {
			Integer i = 0;
			for (BeanUnit u : lstUnit) {
				if (u.getFleetID().equalsIgnoreCase(fleet.getFleetID())) {
					i++;
				}
			}

			fleet.setNumberOfUnits(i);
		}

		// Database step matches savePositions: update the unit if the user already has it,
		// otherwise insert it, then insert the fleet and the position.
		if (lstUnit.size() > 0) {
			DatabaseHelper db = new DatabaseHelper(ctx);

			List<BeanUnit> ls = db.getUnits(user.getUserID(), false);
			List<BeanUnit> lsClear = new ArrayList<BeanUnit>();
			for (BeanUnit u : lstUnit) {
				Boolean exists = false;
				for (BeanUnit u2 : ls) {
					if (u.getUnitID().equals(u2.getUnitID())) {
						exists = true;
					}
				}

				if (!exists) {
					lsClear.add(u);
				} else {
					db.updateUnit(u);
				}

			}

			db.insertUnits(lsClear);
			db.insertFleets(lstFleet);
			db.insertPositions(lstPosition);
		}
	}

	/**
	 * Delegates to DatabaseHelper.clearDB; the token, save flag and user preference files are left
	 * untouched.
	 */
	public static void clearTablesDB(Context ctx) {
		DatabaseHelper db = new DatabaseHelper(ctx);
		db.clearDB();
	}

	/**
	 * Reports which unit names have at least one position not yet stored for the current user,
	 * without saving anything. jsonResult is parsed into the single-message or the list bean
	 * depending on hasOnlyOnePosition, so the flag must match the shape of the JSON; that parsing
	 * is outside any try, so its failures reach the caller.
	 */
	public static List<String> unitsWithNewPositions(Context ctx,
			String jsonResult, Boolean hasOnlyOnePosition) {
		// Counts list items only so the error log can name the failing item's position.
		int i = 0;
		String longitude = "";
		String latitude = "";

		List<String> unitsWithNewPositions = new ArrayList<String>();

		DatabaseHelper db = new DatabaseHelper(ctx);
		BeanUser user = Configuration.getUser(ctx);
		// The full response text goes to the verbose log before parsing.
		Log.v("gson", jsonResult);
		String lastRID = user.getLastRID();
		
		Gson gson = new Gson();
		
		if(hasOnlyOnePosition){
			MessageDeliveryParentBean3 beanChild = gson.fromJson(jsonResult,
					MessageDeliveryParentBean3.class);
			
			ReturnMessageBean item;
			item = beanChild.MessageDelivery.ReturnMessage;
					
			String unitName = item.Unit;
			String rid = item.rid;

			try {
				longitude = item.MessageData.PositionReport.Longitude;
				latitude = item.MessageData.PositionReport.Latitude;

				// A unit qualifies when this rid is not already stored for the user, both
				// coordinates are non-empty and the rid is not above lastRID. Example: lastRID
				// "150", rid "120" not stored and coordinates set, so the unit name is added; rid
				// "160" is ignored.
				if (!db.checkIfRIDexists(rid, user.getUserID())) {
					Log.v("if", String.valueOf(Long.parseLong(rid)) + "<="
							+ String.valueOf(Long.parseLong(lastRID)));
					if (latitude.length() > 0 && longitude.length() > 0
							&& Long.parseLong(rid) <= Long.parseLong(lastRID)) {
						// Each name is collected once, using case-sensitive List.contains, in the
						// order units first qualify.
						if (!unitsWithNewPositions.contains(unitName)) {
							unitsWithNewPositions.add(unitName);
						}
					}
				}
			} catch (Exception ex) {
				Log.e("err", unitName);
			}
			
		}else{
			
			MessageDeliveryParentBean2 beanChild = gson.fromJson(jsonResult,
					MessageDeliveryParentBean2.class);

			for (ReturnMessageBean item : beanChild.MessageDelivery.ReturnMessage) {
				String unitName = item.Unit;
				String rid = item.rid;

				// A failing item, such as one with null coordinates or a non-numeric rid, is
				// logged by unit name and index and skipped, so it never marks its unit.
				try {
					longitude = item.MessageData.PositionReport.Longitude;
					latitude = item.MessageData.PositionReport.Latitude;

					if (!db.checkIfRIDexists(rid, user.getUserID())) {
						Log.v("if", String.valueOf(Long.parseLong(rid)) + "<="
								+ String.valueOf(Long.parseLong(lastRID)));
						if (latitude.length() > 0 && longitude.length() > 0
								&& Long.parseLong(rid) <= Long.parseLong(lastRID)) {
							if (!unitsWithNewPositions.contains(unitName)) {
								unitsWithNewPositions.add(unitName);
							}
						}
					}
				} catch (Exception ex) {
					Log.e("err", unitName + " pos:" + String.valueOf(i));
				}
				// The counter advances even when the item failed, so the logged position matches
				// the item's index in the list.
				i = i + 1;
			}
		}

		

		return unitsWithNewPositions;
	}

	/**
	 * Handles a single-message response for one unit: when the message's unit ID matches
	 * unitIDToCheck, ignoring case, its position is stored if new and the unit's system status,
	 * geofence status and radius are written to the database. Returns true only on a match.
	 * Coordinate checks and the alert content search have no try around them, so a null field or
	 * malformed alert state throws to the caller instead of being skipped.
	 */
	public static Boolean checkFwdCmdPositionsOne(Context ctx,
			MessageDeliveryParentBean3 bean, String unitIDToCheck) {

		BeanUser user = Configuration.getUser(ctx);

		Boolean unitFound = false;
		List<BeanFleet> lstFleet = new ArrayList<BeanFleet>();
		List<BeanUnit> lstUnit = new ArrayList<BeanUnit>();
		List<BeanPosition> lstPosition = new ArrayList<BeanPosition>();

		DatabaseHelper db = new DatabaseHelper(ctx);

		ReturnMessageBean item;
		item = bean.MessageDelivery.ReturnMessage;
		String unitID = item.AdC.$;
		Log.v("xx", "unitID:" + unitID + " == unitIDToCheck:" + unitIDToCheck);
		// The ID comparison ignores case, while the database updates at the end use unitIDToCheck
		// exactly as passed in.
		if (unitID.equalsIgnoreCase(unitIDToCheck)) {
			unitFound = true;

			// save position if not exist

			String positionID = item.rid;
			unitID = item.AdC.$;
			String unitName = item.Unit;
			String fleetID = item.Fleet;
			String isValid = item.MessageData.PositionReport.valid;
			String longitude = item.MessageData.PositionReport.Longitude;
			String latitude = item.MessageData.PositionReport.Latitude;
			String poi = "";
			if (item.MessageData.PositionReport.POI instanceof List<?>) {
			} else {
				poi = (String) item.MessageData.PositionReport.POI;
			}
			String speed = item.MessageData.PositionReport.Speed;
			String heading = item.MessageData.PositionReport.Heading;
			String status = item.Status.$;
			String time = item.Status.time;

			String warning = item.MessageData.Warning;
			String alert = item.MessageData.Alert;

			String trackingAlertTitle = "No Alerts";
			String trackingAlertContent = "";

			// Null warning and alert become "" before the title and content rules, which are the
			// same as in savePositions.
			if (warning == null) {
				warning = "";
			}
			if (alert == null) {
				alert = "";
			}
			if (!warning.equalsIgnoreCase("")) {
				trackingAlertTitle = warning.toUpperCase();
			} else {
				if (!alert.equalsIgnoreCase("")) {
					trackingAlertTitle = alert.toUpperCase();
				}
			}

			if ((!warning.equalsIgnoreCase(""))
					|| (!alert.equalsIgnoreCase(""))) {
				if (item.MessageData.StateData.State instanceof List<?>) {
					for (Object objTrackingStateDataColums : (List<?>) item.MessageData.StateData.State) {
						LinkedTreeMap<String, Object> trackingStateDataColums = (LinkedTreeMap<String, Object>) objTrackingStateDataColums;

						String name = trackingStateDataColums.get("name")
								.toString();
						if (!name.equalsIgnoreCase("CannedMessage")
								&& !name.equalsIgnoreCase("SystemDisarmed")
								&& !name.equalsIgnoreCase("SystemArmed")) {
							trackingAlertContent = name;
							break;
						} else {
							if (name.equalsIgnoreCase("SystemDisarmed")
									|| (name.equalsIgnoreCase("SystemArmed") && (trackingAlertContent
											.equalsIgnoreCase("")))) {
								String value = trackingStateDataColums.get("$")
										.toString();
								if (value.equalsIgnoreCase("1")) {
									trackingAlertContent = name;
									break;
								}
							}
						}
					}
				} else {
					// handle a single response
					LinkedTreeMap<String, Object> trackingStateDataColums = (LinkedTreeMap<String, Object>) item.MessageData.StateData.State;

					String name = trackingStateDataColums.get("name")
							.toString();
					if (!name.equalsIgnoreCase("CannedMessage")
							&& !name.equalsIgnoreCase("SystemDisarmed")
							&& !name.equalsIgnoreCase("SystemArmed")) {
						trackingAlertContent = name;
					} else {
						if (name.equalsIgnoreCase("SystemDisarmed")
								|| (name.equalsIgnoreCase("SystemArmed") && (trackingAlertContent
										.equalsIgnoreCase("")))) {
							String value = trackingStateDataColums.get("$")
									.toString();
							if (value.equalsIgnoreCase("1")) {
								trackingAlertContent = name;
							}
						}
					}
				}
			}

			// Unit tags are not read here; only Output, SystemArmed and GeoRad unit state is
			// parsed, then overridden by message state, with the same precedence and catches as in
			// savePositions.
			Integer outputStatus = -1;
			Integer systemStatus = -1;
			Integer geofenceStatus = -1;
			// default geofence radius when the unit does not specify one
			String geofenceRadius = "500";

			try {
				if (item.UnitData.UnitStateData.State instanceof List<?>) {
					for (Object objStateDataColums : (List<?>) item.UnitData.UnitStateData.State) {
						LinkedTreeMap<String, Object> unitStateDataColums = (LinkedTreeMap<String, Object>) objStateDataColums;

						String title = unitStateDataColums.get("name")
								.toString();

						if (title.equalsIgnoreCase("Output")) {
							outputStatus = Integer.valueOf(unitStateDataColums
									.get("$").toString());
						} else {
							if (title.equalsIgnoreCase("SystemArmed")) {
								systemStatus = Integer
										.valueOf(unitStateDataColums
												.get("$").toString());
								geofenceStatus = Integer
										.valueOf(unitStateDataColums
												.get("$").toString());
							} else {
								if (title.equalsIgnoreCase("GeoRad")) {
									geofenceRadius = unitStateDataColums.get(
											"$").toString();
								}
							}
						}
					}
				} else {
					LinkedTreeMap<String, Object> unitStateDataColums = (LinkedTreeMap<String, Object>) item.UnitData.UnitStateData.State;

					String title = unitStateDataColums.get("name").toString();

					if (title.equalsIgnoreCase("Output")) {
						outputStatus = Integer.valueOf(unitStateDataColums.get(
								"$").toString());
					} else {
						if (title.equalsIgnoreCase("SystemArmed")) {
							systemStatus = Integer.valueOf(unitStateDataColums
									.get("$").toString());
							geofenceStatus = Integer
									.valueOf(unitStateDataColums.get("$")
											.toString());
						} else {
							if (title.equalsIgnoreCase("GeoRad")) {
								geofenceRadius = unitStateDataColums.get("$")
										.toString();
							}
						}
					}
				}
			} catch (Exception ex) {
			}

			try {
				if (item.MessageData.StateData.State instanceof List<?>) {
					for (Object objStateDataColums : (List<?>) item.MessageData.StateData.State) {
						LinkedTreeMap<String, Object> stateDataColumn = (LinkedTreeMap<String, Object>) objStateDataColums;

						String title = stateDataColumn.get("name").toString();

						if (title.equalsIgnoreCase("SystemDisarmed")
								&& Integer.valueOf(stateDataColumn.get("$")
										.toString()) == 1) {
							systemStatus = 0;
							geofenceStatus = 0;
						} else {
							if (title.equalsIgnoreCase("SystemArmed")
									&& Integer.valueOf(stateDataColumn.get("$")
											.toString()) == 1) {
								systemStatus = 1;
								geofenceStatus = 1;
							}
						}
					}
				} else {
					LinkedTreeMap<String, Object> stateDataColumn = (LinkedTreeMap<String, Object>) item.MessageData.StateData.State;

					String title = stateDataColumn.get("name").toString();

					if (title.equalsIgnoreCase("SystemDisarmed")
							&& Integer.valueOf(stateDataColumn.get("$")
									.toString()) == 1) {
						systemStatus = 0;
						geofenceStatus = 0;
					} else {
						if (title.equalsIgnoreCase("SystemArmed")
								&& Integer.valueOf(stateDataColumn.get("$")
										.toString()) == 1) {
							systemStatus = 1;
							geofenceStatus = 1;
						}
					}
				}
			} catch (Exception ex) {

			}

			BeanPosition positionObj = new BeanPosition();
			positionObj.setUnitID(unitID);
			positionObj.setUnitName(unitName);
			positionObj.setPositionID(positionID);
			positionObj.setLatitude(latitude);
			positionObj.setLongitude(longitude);
			positionObj.setSpeed(speed);
			positionObj.setHeading(heading);
			positionObj.setStatus(status);
			positionObj.setTime(time);
			positionObj.setPoi(poi);
			positionObj.setIsValid(isValid);
			positionObj.setUserID(user.getUserID());
			positionObj.setTrackingAlertTitle(trackingAlertTitle);
			positionObj.setTrackingAlertContent(trackingAlertContent);

			// No lastRID filter applies here: the position is stored when both coordinates are set
			// and checkIfRIDexists reports the rid absent for the user.
			if (positionObj.getLatitude().length() > 0
					&& positionObj.getLongitude().length() > 0
					&& !db.checkIfRIDexists(positionObj.getPositionID(),
							user.getUserID())) {

				lstPosition.add(positionObj);

				db.insertPositions(lstPosition);

				Log.v("xx",
						" /////  NEW POSITION ADDED FOR POLL UNIT LOCATION OR ARM/DISARM SYSTEM/GEOFENCE !!!!");
				Log.v("xx", "        Unit ID -> (" + positionObj.getUnitID()
						+ ")");
			}

			// The status writes below run on every match, whether or not the position was stored;
			// a status no block set is written as "-1", and the radius falls back to "500".
			Log.v("xx", "checkFwdCmdPositions() systemStatus for (" + unitName
					+ ") -> (" + systemStatus + ")");

			// store the unit's system and geofence state
			db.updateSystemStatus(unitIDToCheck, systemStatus.toString());
			db.updateGeofenceStatus(unitIDToCheck, geofenceStatus.toString());
			db.updateGeofenceRadius(unitIDToCheck, geofenceRadius);
		}
		return unitFound;
	}

	/**
	 * List version of checkFwdCmdPositionsOne: every message whose unit ID matches unitIDToCheck,
	 * ignoring case, is processed in order, and unitFound turns true on the first match and stays
	 * true. Messages for other units are only logged. Later matches overwrite the database values
	 * written by earlier ones, so the last matching message decides the stored system status,
	 * geofence status and radius.
	 */
	public static Boolean checkFwdCmdPositions(Context ctx,
			MessageDeliveryParentBean2 bean, String unitIDToCheck) {

		BeanUser user = Configuration.getUser(ctx);

		Boolean unitFound = false;
		List<BeanPosition> lstPosition = new ArrayList<BeanPosition>();

		DatabaseHelper db = new DatabaseHelper(ctx);

		// There is no per-message try, so an exception in a matching message, or a null AdC on any
		// message, ends the loop and propagates while database writes already made remain.
		for (ReturnMessageBean item : bean.MessageDelivery.ReturnMessage) {
			String unitID = item.AdC.$;

			Log.v("xx", "unitID:" + unitID + " == unitIDToCheck:"
					+ unitIDToCheck);
			if (unitID.equalsIgnoreCase(unitIDToCheck)) {
				unitFound = true;

				// save position if not exist

				String positionID = item.rid;
				unitID = item.AdC.$;
				String unitName = item.Unit;
				String fleetID = item.Fleet;
				String isValid = item.MessageData.PositionReport.valid;
				String longitude = item.MessageData.PositionReport.Longitude;
				String latitude = item.MessageData.PositionReport.Latitude;
				String poi = "";
				if (item.MessageData.PositionReport.POI instanceof List<?>) {
				} else {
					poi = (String) item.MessageData.PositionReport.POI;
				}
				String speed = item.MessageData.PositionReport.Speed;
				String heading = item.MessageData.PositionReport.Heading;
				String status = item.Status.$;
				String time = item.Status.time;

				String warning = item.MessageData.Warning;
				String alert = item.MessageData.Alert;

				String trackingAlertTitle = "No Alerts";
				String trackingAlertContent = "";

				if (warning == null) {
					warning = "";
				}
				if (alert == null) {
					alert = "";
				}
				if (!warning.equalsIgnoreCase("")) {
					trackingAlertTitle = warning.toUpperCase();
				} else {
					if (!alert.equalsIgnoreCase("")) {
						trackingAlertTitle = alert.toUpperCase();
					}
				}

				if ((!warning.equalsIgnoreCase(""))
						|| (!alert.equalsIgnoreCase(""))) {
					if (item.MessageData.StateData.State instanceof List<?>) {
						for (Object objTrackingStateDataColums : (List<?>) item.MessageData.StateData.State) {
							LinkedTreeMap<String, Object> trackingStateDataColums = (LinkedTreeMap<String, Object>) objTrackingStateDataColums;

							String name = trackingStateDataColums.get("name")
									.toString();
							if (!name.equalsIgnoreCase("CannedMessage")
									&& !name.equalsIgnoreCase("SystemDisarmed")
									&& !name.equalsIgnoreCase("SystemArmed")) {
								trackingAlertContent = name;
								break;
							} else {
								if (name.equalsIgnoreCase("SystemDisarmed")
										|| (name.equalsIgnoreCase("SystemArmed") && (trackingAlertContent
												.equalsIgnoreCase("")))) {
									String value = trackingStateDataColums.get(
											"$").toString();
									if (value.equalsIgnoreCase("1")) {
										trackingAlertContent = name;
										break;
									}
								}
							}
						}
					} else {
						// handle a single response
						LinkedTreeMap<String, Object> trackingStateDataColums = (LinkedTreeMap<String, Object>) item.MessageData.StateData.State;

						String name = trackingStateDataColums.get("name")
								.toString();
						if (!name.equalsIgnoreCase("CannedMessage")
								&& !name.equalsIgnoreCase("SystemDisarmed")
								&& !name.equalsIgnoreCase("SystemArmed")) {
							trackingAlertContent = name;
						} else {
							if (name.equalsIgnoreCase("SystemDisarmed")
									|| (name.equalsIgnoreCase("SystemArmed") && (trackingAlertContent
											.equalsIgnoreCase("")))) {
								String value = trackingStateDataColums.get("$")
										.toString();
								if (value.equalsIgnoreCase("1")) {
									trackingAlertContent = name;
								}
							}
						}
					}
				}

				Integer outputStatus = -1;
				Integer systemStatus = -1;
				Integer geofenceStatus = -1;
				// default geofence radius when the unit does not specify one
				String geofenceRadius = "500";

				try {
					if (item.UnitData.UnitStateData.State instanceof List<?>) {
						for (Object objStateDataColums : (List<?>) item.UnitData.UnitStateData.State) {
							LinkedTreeMap<String, Object> unitStateDataColums = (LinkedTreeMap<String, Object>) objStateDataColums;

							String title = unitStateDataColums.get("name")
									.toString();
							// These logs read "$" before the status checks, so an entry without
							// "$" throws here and the catch ends unit-state parsing at that entry.
							Log.v("yy", "for stateDataColumn.get('name')="
									+ title);
							Log.v("yy", "for stateDataColumn.get('$')="
									+ unitStateDataColums.get("$").toString());

							if (title.equalsIgnoreCase("Output")) {
								outputStatus = Integer
										.valueOf(unitStateDataColums.get("$")
												.toString());
							} else {
								if (title.equalsIgnoreCase("SystemArmed")) {
									systemStatus = Integer
											.valueOf(unitStateDataColums.get(
													"$").toString());
									geofenceStatus = Integer
											.valueOf(unitStateDataColums.get(
													"$").toString());
								} else {
									if (title.equalsIgnoreCase("GeoRad")) {
										geofenceRadius = unitStateDataColums
												.get("$").toString();
									}
								}
							}
						}
					} else {
						LinkedTreeMap<String, Object> unitStateDataColums = (LinkedTreeMap<String, Object>) item.UnitData.UnitStateData.State;

						String title = unitStateDataColums.get("name")
								.toString();
						Log.v("yy", "for stateDataColumn.get('name')="
								+ title);
						Log.v("yy", "for stateDataColumn.get('$')="
								+ unitStateDataColums.get("$").toString());

						if (title.equalsIgnoreCase("Output")) {
							outputStatus = Integer.valueOf(unitStateDataColums
									.get("$").toString());
						} else {
							if (title.equalsIgnoreCase("SystemArmed")) {
								systemStatus = Integer
										.valueOf(unitStateDataColums
												.get("$").toString());
								geofenceStatus = Integer
										.valueOf(unitStateDataColums
												.get("$").toString());
							} else {
								if (title.equalsIgnoreCase("GeoRad")) {
									geofenceRadius = unitStateDataColums.get(
											"$").toString();
								}
							}
						}
					}
				} catch (Exception ex) {
				}

				try {
					if (item.MessageData.StateData.State instanceof List<?>) {
						for (Object objStateDataColums : (List<?>) item.MessageData.StateData.State) {
							LinkedTreeMap<String, Object> stateDataColumn = (LinkedTreeMap<String, Object>) objStateDataColums;

							String title = stateDataColumn.get("name")
									.toString();
							// As in the unit-state block, an entry missing "$" throws on this log
							// line and stops the message-state overrides for the remaining
							// entries.
							Log.v("xx", "for stateDataColumn.get('name')="
									+ title);
							Log.v("xx", "for stateDataColumn.get('$')="
									+ stateDataColumn.get("$").toString());

							if (title.equalsIgnoreCase("SystemDisarmed")
									&& Integer.valueOf(stateDataColumn.get("$")
											.toString()) == 1) {
								systemStatus = 0;
								geofenceStatus = 0;
							} else {
								if (title.equalsIgnoreCase("SystemArmed")
										&& Integer.valueOf(stateDataColumn
												.get("$").toString()) == 1) {
									systemStatus = 1;
									geofenceStatus = 1;
								}
							}
						}
					} else {
						LinkedTreeMap<String, Object> stateDataColumn = (LinkedTreeMap<String, Object>) item.MessageData.StateData.State;

						String title = stateDataColumn.get("name").toString();
						Log.v("xx", "for stateDataColumn.get('name')=" + title);
						Log.v("xx", "for stateDataColumn.get('$')="
								+ stateDataColumn.get("$").toString());

						if (title.equalsIgnoreCase("SystemDisarmed")
								&& Integer.valueOf(stateDataColumn.get("$")
										.toString()) == 1) {
							systemStatus = 0;
							geofenceStatus = 0;
						} else {
							if (title.equalsIgnoreCase("SystemArmed")
									&& Integer.valueOf(stateDataColumn.get("$")
											.toString()) == 1) {
								systemStatus = 1;
								geofenceStatus = 1;
							}
						}
					}
				} catch (Exception ex) {

				}

				BeanPosition positionObj = new BeanPosition();
				positionObj.setUnitID(unitID);
				positionObj.setUnitName(unitName);
				positionObj.setPositionID(positionID);
				positionObj.setLatitude(latitude);
				positionObj.setLongitude(longitude);
				positionObj.setSpeed(speed);
				positionObj.setHeading(heading);
				positionObj.setStatus(status);
				positionObj.setTime(time);
				positionObj.setPoi(poi);
				positionObj.setIsValid(isValid);
				positionObj.setUserID(user.getUserID());
				positionObj.setTrackingAlertTitle(trackingAlertTitle);
				positionObj.setTrackingAlertContent(trackingAlertContent);

				// Stored only when both coordinates are set and the rid is not already saved for
				// the user; lastRID is not consulted.
				if (positionObj.getLatitude().length() > 0
						&& positionObj.getLongitude().length() > 0
						&& !db.checkIfRIDexists(positionObj.getPositionID(),
								user.getUserID())) {

					lstPosition.add(positionObj);

					db.insertPositions(lstPosition);
					// Cleared after each insert so the next matching message passes only its own
					// position to insertPositions.
					lstPosition.clear();

					Log.v("xx",
							" /////  NEW POSITION ADDED FOR POLL UNIT LOCATION OR ARM/DISARM SYSTEM/GEOFENCE !!!!");
					Log.v("xx", "        Unit ID -> (" + positionObj.getUnitID()
							+ ")");
				}

				// Status writes happen for every matching message, stored position or not; with
				// several matches the final writes leave the last message's values.
				Log.v("xx", "checkFwdCmdPositions() systemStatus for ("
						+ unitName + ") -> (" + systemStatus + ")");

				// store the unit's system and geofence state
				db.updateSystemStatus(unitIDToCheck, systemStatus.toString());
				db.updateGeofenceStatus(unitIDToCheck, geofenceStatus.toString());
				db.updateGeofenceRadius(unitIDToCheck, geofenceRadius);
			}
		}
		return unitFound;
	}

}
