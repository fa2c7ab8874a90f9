/*
 * Keeps one user's profile, login credentials and the lists of phone numbers, delivery addresses
 * and cards, plus one selected item of each, tracked both as an object and as an id. The selection
 * setters persist the user through saveToDisk, which turns the whole object into JSON with Gson
 * and writes it encrypted to a private file on a background task. loadFromDisk restores only the
 * id, selected ids, notification flag and credentials, not the lists. The lists come from
 * loadFromExsistingUser, which merges a user built by CNUserDeserializer from JSON. A selected
 * item missing from its list is kept in its own field and added back by the array getters.
 */
package com.garrero.jimmysbackyardbbq.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.util.Decoder;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CNUser {

	/**
	 * Same file name for saveToDisk and loadFromDisk; it lives in the app's private files
	 * directory.
	 */
	private static final String DATA_FILE = "userdata.cn";
	/**
	 * Id of an item that has no id of its own yet; addCard, addPhone and addAddress never append
	 * an item carrying it, and loadFromExsistingUser gives it to selections not found in the new
	 * lists.
	 */
	public static final int NEW_DATA = -1;

	/**
	 * The selected ids use 0 for "nothing chosen"; getById turns any id of 0 or below into the
	 * first list entry.
	 */
	@SerializedName("selectedRestaurantId")
	int selectedRestaurantId;
	@SerializedName("selectedPhoneNumberId")
	int selectedPhoneNumberId = 0;
	@SerializedName("selectedAddressId")
	int selectedAddressId = 0;
	@SerializedName("selectedCardId")
	int selectedCardId = 0;
	/**
	 * With no annotation, Gson writes these under their field names, and loadFromDisk reads them
	 * back by the keys "notifications" and "id".
	 */
	boolean notifications = true;
	String id;
	private String first_name;
	private String last_name;
	private boolean isOptOut = false;

	/**
	 * Credentials are restored by loadFromDisk; the private name fields are written to disk but
	 * never read back.
	 */
	@SerializedName("credentials")
	CNLoginCredentials credentials = new CNLoginCredentials();
	@SerializedName("phone")
	private ArrayList<CNUserPhone> phoneNumbers = new ArrayList<CNUserPhone>();
	@SerializedName("delivery")
	private ArrayList<CNUserAddress> addresses = new ArrayList<CNUserAddress>();
	@SerializedName("cards")
	private ArrayList<CNUserCard> cards = new ArrayList<CNUserCard>();
	/**
	 * Selection objects may hold items absent from the lists; Gson also writes them to disk, but
	 * loadFromDisk ignores them and keeps only the ids.
	 */
	private CNUserPhone selectedPhone;
	private CNUserAddress selectedAddress;
	private CNUserCard selectedCard;
	private String googlePlusAccountName;
	private boolean hadTempAddress;

	public CNUser() {
		super();
	}
	
	public int getSelectedRestaurantId() {
		return selectedRestaurantId;
	}
	
	/**
	 * Each restaurant change is written to disk right away.
	 */
	public void setSelectedRestaurantId(int selectedRestaurantId) {
		this.selectedRestaurantId = selectedRestaurantId;
		saveToDisk();
	}
	
	// writes the encrypted user data to the private data file in the background;
	// the user is serialized here, on the thread that changes its lists
	public void saveToDisk() {
		// The JSON string is taken now, so changes made after this call do not reach this write;
		// every call starts a new task.
		final String userJSON = new Gson().toJson(this);
		AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				Context context = GarreRoApplication.getAppContext();
				Decoder decoder = new Decoder(context);
				String jsonData = null;
				try {
					jsonData = decoder.encryptData(userJSON);
					// MODE_PRIVATE without append replaces the whole file, so each save holds the
					// full user.
					FileOutputStream outputStream = context.getApplicationContext().openFileOutput(DATA_FILE, Context.MODE_PRIVATE);
					outputStream.write(jsonData.getBytes());
					outputStream.flush();
					outputStream.close();
			} catch(IOException ioe) {
					// The failure is only logged; the caller gets no sign that the save did not
					// happen.
					Log.e("CNUser Save", "Failed to save disk data to disk", ioe);
				}
				return null;
			}
		};
		saveTask.execute();
	}
	
	/**
	 * Clears lists, ids and names in memory only; nothing is saved, so the file keeps the old data
	 * until the next saveToDisk.
	 */
	public void resetData() {
		phoneNumbers = new ArrayList<CNUserPhone>();
		addresses = new ArrayList<CNUserAddress>();
		cards = new ArrayList<CNUserCard>();
		selectedAddressId = 0; 
		selectedCardId = 0;
		selectedPhoneNumberId = 0;
		selectedRestaurantId = 0;
		id = null;
		first_name = null;
		last_name = null;
	}
	
	/**
	 * Parses into a separate CNUser so that a missing file, a failed decrypt or any missing key
	 * aborts with false before this object changes; only after every read succeeds are the values
	 * copied over.
	 */
	public boolean loadFromDisk() {
		Context context = GarreRoApplication.getAppContext();
		CNUser diskUser;
		try {
			String encryptedUserData = IOUtils.toString(context.openFileInput(DATA_FILE));
			Decoder decoder = new Decoder(context);
			String userJSON = decoder.decryptData(encryptedUserData);
			diskUser = new CNUser();
			JSONObject json = new JSONObject(userJSON);
			Gson gson = new Gson();
			// Gson leaves out null fields by default, so a user saved while id was null has no
			// "id" key and getString makes the whole load fail.
			diskUser.id = json.getString("id");

			diskUser.selectedAddressId = json.getInt("selectedAddressId");
			diskUser.selectedCardId = json.getInt("selectedCardId");
			diskUser.selectedPhoneNumberId = json.getInt("selectedPhoneNumberId");
			diskUser.selectedRestaurantId = json.getInt("selectedRestaurantId");
			JSONObject credJson = json.getJSONObject("credentials");
			String jsonCred = credJson.toString();
			diskUser.credentials = gson.fromJson(jsonCred, CNLoginCredentials.class);
			diskUser.notifications = json.getBoolean("notifications");
			
		} catch(Exception e) {
			Log.e("CNUser Load", "Load failed", e);
			return false;
		}
		
		this.id = diskUser.id;
		this.selectedAddressId = diskUser.selectedAddressId;
		this.selectedCardId = diskUser.selectedCardId;
		this.selectedPhoneNumberId = diskUser.selectedPhoneNumberId;
		this.selectedRestaurantId = diskUser.selectedRestaurantId;
		this.notifications = diskUser.notifications;
		this.getCredentials().setSensitiveDataFromCredentials(diskUser.getCredentials());
		this.getCredentials().setFromCredentials(diskUser.getCredentials());
		// The restored restaurant id is pushed to AppDataController only on a successful load.
		AppDataController.getInstance().setSelectedRestaurantById(selectedRestaurantId);
		
		return true;
	}
	
	/**
	 * Takes names, id and credentials from newUser and adopts its list objects themselves, so both
	 * users then share the same lists. Empty selections get the first entry of each list. Each
	 * kept selection that is not in its new list gets NEW_DATA, and if it equals a list entry it
	 * takes that entry's id and becomes the selection again.
	 */
	public void loadFromExsistingUser(CNUser newUser) {
		if (newUser != null) {
			this.first_name = newUser.first_name;
			this.last_name = newUser.last_name;
			this.isOptOut = newUser.isOptOut;
			this.id = newUser.id;
			
			this.credentials.setFromCredentials(newUser.getCredentials());

			// The cast works because getMutableAddresses returns the ArrayList field itself, not a
			// copy.
			this.addresses = (ArrayList<CNUserAddress>)newUser.getMutableAddresses();
			for (CNUserAddress address : addresses) {
				address.setHasBeenValidated(false);
			}

			this.cards = (ArrayList<CNUserCard>)newUser.getMutableCards();
			this.phoneNumbers = (ArrayList<CNUserPhone>)newUser.getMutablePhoneNumbers();

			// Each of these setters saves to disk, so up to three saves may start here.
			if (getSelectedAddressId() == 0 && addresses.size() > 0) {
				setSelectedAddressId(addresses.get(0).getCnID());
			}
			if (getSelectedCardId() == 0 && cards.size() > 0) {
				setSelectedCardId(cards.get(0).getCnID());
			}
			if (getSelectedPhoneNumberId() == 0 && phoneNumbers.size() > 0) {
				setSelectedPhoneNumberId(phoneNumbers.get(0).getCnID());
			}

			// Example: selectedCard has id 7, the new cards have ids 3 and 5. Its id becomes -1;
			// if it equals card 5 it takes id 5, addCard finds 5 and replaces that entry through
			// updateCard. With no equal card it stays at -1 and lives only in selectedCard.
			if (selectedCard != null && !hasCard(selectedCard)) {
				selectedCard.setCnID(CNUser.NEW_DATA);
				if (checkForMerger(selectedCard)) {
					this.addCard(selectedCard);
					this.setSelectedCard(selectedCard);
				}
			}
			if (selectedAddress != null) {
				if (!hasAddress(selectedAddress)) {
					selectedAddress.setCnID(CNUser.NEW_DATA);
					if (checkForMerger(selectedAddress)) {
						this.addAddress(selectedAddress);
						this.setSelectedAddress(selectedAddress);
					}
				}
				// The selected address is marked as not validated even when it was found in the
				// list.
				selectedAddress.setHasBeenValidated(false);
			}
			if (selectedPhone != null && !hasPhoneNumber(selectedPhone)) {
				selectedPhone.setCnID(CNUser.NEW_DATA);
				if (checkForMerger(selectedPhone)) {
					this.addPhone(selectedPhone);
					this.setSelectedPhone(selectedPhone);
				}			
			}
		}
	}
	
	/**
	 * Returns a shallow copy of the list plus the selected phone when no entry has its id.
	 * Example: list ids 3 and 5, selected phone id -1, gives an array of three.
	 */
	public CNUserPhone[] getPhoneNumbers() {
		ArrayList<CNUserPhone> allPhones = (ArrayList<CNUserPhone>)phoneNumbers.clone();
		if (!hasPhoneNumber(selectedPhone) && selectedPhone != null) {
			allPhones.add(selectedPhone);
		}
		CNUserPhone[] phoneArray = new CNUserPhone[allPhones.size()];
		return allPhones.toArray(phoneArray);
	}
	
	/**
	 * Same as getPhoneNumbers, for addresses.
	 */
	public CNUserAddress[] getAddresses() {
		ArrayList<CNUserAddress> allAddresses = (ArrayList<CNUserAddress>)addresses.clone();
		if (!hasAddress(selectedAddress) && selectedAddress != null) {
			allAddresses.add(selectedAddress);
		}
		CNUserAddress[] addressArray = new CNUserAddress[allAddresses.size()];
	    return allAddresses.toArray(addressArray);
	}
	
	/**
	 * Same as getPhoneNumbers, for cards.
	 */
	public CNUserCard[] getCards() {
		ArrayList<CNUserCard> allCards = (ArrayList<CNUserCard>)cards.clone();
		if (!hasCard(selectedCard) && selectedCard != null) {
			allCards.add(selectedCard);
		}
		CNUserCard[] cardArray = new CNUserCard[allCards.size()];
		return allCards.toArray(cardArray);
	}
	
	public CNLoginCredentials getCredentials() {
		return credentials;
	}

	public int getSelectedPhoneNumberId() {
		return selectedPhoneNumberId;
	}

	/**
	 * The id setters stay private so that ids change only through selection or merging; each one
	 * saves.
	 */
	private void setSelectedPhoneNumberId(int selectedPhoneNumberId) {
		this.selectedPhoneNumberId = selectedPhoneNumberId;
		saveToDisk();
	}

	public int getSelectedAddressId() {
		return selectedAddressId;
	}

	private void setSelectedAddressId(int selectedAddressId) {
		this.selectedAddressId = selectedAddressId;
		saveToDisk();
	}

	public int getSelectedCardId() {
		return selectedCardId;
	}

	private void setSelectedCardId(int selectedCardId) {
		this.selectedCardId = selectedCardId;
		saveToDisk();
	}

	public CNUserCard getCardById(int id) {
		return (CNUserCard) getById(id, cards);
	}
	
	public CNUserAddress getAddressById(int id) {
		return (CNUserAddress) getById(id, addresses);
	}
	
	public CNUserPhone getPhoneById(int id) {
		return (CNUserPhone) getById(id, phoneNumbers);
	}
	
	// a non-positive id falls back to the first entry of the list
	@SuppressWarnings("unchecked")
	private CNIdData getById(int id, @SuppressWarnings("rawtypes") ArrayList dataList) {
		// Example: id 0 with entries 4 and 9 returns entry 4; id 0 with an empty list, or an id no
		// entry has, returns null.
		if (id <= 0 && dataList.size() > 0) {
			id = ((CNIdData)dataList.get(0)).getCnID();
		}
		for (CNIdData data : (ArrayList<CNIdData>)dataList) {
			if (data.getCnID() == id) {
				return data;
			}
		}
		return null;
	}
	
	public boolean isLoggedIn() {
		return getCredentials().getStatus().equals(CNLoginState.LOGGED_IN);
	}
	
	public void updateAddress(CNUserAddress address) {
		// The address's id must be in the list, or indexOf returns -1 and set throws; an id of 0
		// or below replaces the first entry.
		CNUserAddress oldAddress = getAddressById(address.getCnID());
		int i = addresses.indexOf(oldAddress);
		addresses.set(i, address);
	}
	
	public void deleteAddress(CNUserAddress address) {
		// Does nothing when no entry matches; an id of 0 or below removes the first entry. The
		// selection is left as it is.
		int i = addresses.indexOf(getAddressById(address.getCnID()));
		if (i < addresses.size() && i >= 0 && addresses.size() > 0) {
			addresses.remove(i);
		}
	}
	
	public int getAddressIndex(CNUserAddress address) {
		// Gives -1 when no entry has the address's id.
		return addresses.indexOf(getAddressById(address.getCnID()));
	}
	
	public CNUserAddress getAddressAtIndex(int index) {
		// Throws IndexOutOfBoundsException for an index outside the list.
		return addresses.get(index);
	}
	
	public void updatePhone(CNUserPhone phone) {
		CNUserPhone oldPhone = getPhoneById(phone.getCnID());
		int i = phoneNumbers.indexOf(oldPhone);
		phoneNumbers.set(i, phone);
	}
	
	/**
	 * Same precondition as updateAddress; unlike updatePhone and updateAddress it also selects the
	 * card, which saves to disk.
	 */
	public void updateCard(CNUserCard card) {
		CNUserCard oldCard = getCardById(card.getCnID());
		int i = cards.indexOf(oldCard);
		cards.set(i, card);
		setSelectedCard(card);
	}
	
	/**
	 * Does nothing when no entry matches, and leaves the selected card as it is.
	 */
	public void deleteCard(CNUserCard card) {
		int i = cards.indexOf(getCardById(card.getCnID()));
		if (i >= 0 && i < cards.size() && cards.size() > 0) {
			cards.remove(cards.indexOf(getCardById(card.getCnID())));
		}
	}
	
	public int getCardIndex(CNUserCard card) {
		return cards.indexOf(getCardById(card.getCnID()));
	}
	
	public CNUserCard getCardAtIndex(int index) {
		return cards.get(index);
	}
	
	/**
	 * Not saved here; the flag reaches disk with the next saveToDisk.
	 */
	public void setNotificationsOn(boolean turnOn) {
		this.notifications = turnOn;
	}
	
	public boolean getNotificationsOn() {
		return notifications;
	}
	
	public boolean hasAddress(CNUserAddress address) {
		return hasCNData(address, addresses);
	}
	
	public boolean hasCard(CNUserCard card) {
		return hasCNData(card, cards);
	}
	
	public boolean hasPhoneNumber(CNUserPhone number) {
		return hasCNData(number, phoneNumbers);
	}
	
	@SuppressWarnings("unchecked")
	private boolean hasCNData(CNIdData data, @SuppressWarnings("rawtypes") ArrayList dataList) {
		if (data != null && dataList != null) {
			for (CNIdData dataCheck : (ArrayList<CNIdData>)dataList) {
				if (dataCheck.getCnID() == data.getCnID()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void setGoogleLoginToken(String token) {
		// Marks the login as a Google login before storing the token.
		getCredentials().setIsGoogleLogin(true);
		getCredentials().setGoogleToken(token);
	}

	public void setGooglePlusAccountName(String accountName) {
		googlePlusAccountName = accountName;
	}
	
	public String getGooglePlusAccountName() {
		return googlePlusAccountName;
	}
	
	public String getCnId() {
		return id;
	}
	
	public String getFirstName() {
		return first_name;
	}
	
	public String getLastName() {
		return last_name;
	}
	
	public boolean getIsOptOut() {
		return isOptOut;
	}

	public void setIsOptOut(Boolean isOptOut) {
		this.isOptOut = isOptOut;
	}
	
	/**
	 * A card whose id is already listed replaces that entry and becomes the selection; a new id is
	 * appended, but a NEW_DATA card is dropped.
	 */
	public void addCard(CNUserCard card) {
		for (CNUserCard loopCard : cards) {
			if (loopCard.getCnID() == card.getCnID()) {
				updateCard(card);
				return;
			}
		}
		if (card.getCnID() != NEW_DATA) {
			cards.add(card);
		}
	}
	
	/**
	 * Same as addCard, but replacing an entry does not change the selected phone.
	 */
	public void addPhone(CNUserPhone phone) {
		for (CNUserPhone loopPhone : phoneNumbers) {
			if (loopPhone.getCnID() == phone.getCnID()) {
				updatePhone(phone);
				return;
			}
		}
		if (phone.getCnID() != NEW_DATA) {
			phoneNumbers.add(phone);
		}
	}
	
	/**
	 * Same as addPhone, for addresses.
	 */
	public void addAddress(CNUserAddress address) {
		for (CNUserAddress loopAddress : addresses) {
			if (loopAddress.getCnID() == address.getCnID()) {
				updateAddress(address);
				return;
			}
		}
		if (address.getCnID() != NEW_DATA) {
			addresses.add(address);
		}
	}
	
	/**
	 * These return the live list fields; loadFromExsistingUser relies on that to take them over.
	 */
	private List getMutableAddresses() {
		return addresses;
	}
	
	private List getMutableCards() {
		return cards;
	}
	
	private List getMutablePhoneNumbers() {
		return phoneNumbers;
	}

	/**
	 * A null card clears the selection by storing id 0.
	 */
	public void setSelectedCard(CNUserCard card) {
		selectedCard = card;
		if (card == null) {
			setSelectedCardId(0);
		} else {
			setSelectedCardId(card.getCnID());
		}
		saveToDisk();
	}
	
	public void setSelectedAddress(CNUserAddress address) {
		selectedAddress = address;
		if (address == null) {
			setSelectedAddressId(0);
		} else {
			setSelectedAddressId(address.getCnID());
		}
		saveToDisk();
	}
	
	public void setSelectedPhone(CNUserPhone phone) {
		selectedPhone = phone;
		if (phone == null) {
			setSelectedPhoneNumberId(0);
		} else {
			setSelectedPhoneNumberId(phone.getCnID());
		}
		saveToDisk();
	}
	
	/**
	 * An empty selected address is swapped for the first list entry, which saves to disk; with no
	 * selection object the id lookup applies, where id 0 also gives the first entry.
	 */
	public CNUserAddress getSelectedAddress() {
		if (selectedAddress != null) {
			if (selectedAddress.isEmpty() && addresses.size() > 0) {
				setSelectedAddress(addresses.get(0));
			}
			return selectedAddress;
		} else {
			return getAddressById(selectedAddressId);
		}
	}
	
	/**
	 * No empty check here, unlike getSelectedAddress.
	 */
	public CNUserCard getSelectedCard() {
		if (selectedCard != null) {
			return selectedCard;
		} else {
			return getCardById(selectedCardId);
		}
	}
	
	public CNUserPhone getSelectedPhone() {
		if (selectedPhone != null) {
			return selectedPhone;
		} else {
			return getPhoneById(selectedPhoneNumberId);
		}
	}

	/**
	 * Picks the list by the item's runtime type; null and any other type give false.
	 */
	public boolean checkForMerger(CNIdData cnData) {
		if (cnData == null) {
			return false;
		}
		if (cnData instanceof CNUserCard) {
			return checkForMerger(cards, cnData);
		} else if (cnData instanceof CNUserAddress) {
			return checkForMerger(addresses, cnData);
		} else if (cnData instanceof CNUserPhone) {
			return checkForMerger(phoneNumbers, cnData);
		} else {
			return false;
		}
	}
	
	// on a match the data takes over the id of the equal list entry
	@SuppressWarnings("unchecked")
	private boolean checkForMerger(@SuppressWarnings("rawtypes") ArrayList dataList, CNIdData cnData) {
		// Uses the item class's equals, so the first equal entry wins, and cnData itself is
		// changed.
		for (CNIdData loopData : (ArrayList<CNIdData>)dataList) {
			if (cnData.equals(loopData)) {
				cnData.setCnID(loopData.getCnID());
				return true;
			}
		}
		return false;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * As a non-static inner class it can only be created through an existing CNUser. Gives either
	 * a user holding only error messages or a user with lists and, in LOGIN mode, profile data.
	 */
	public class CNUserDeserializer implements JsonDeserializer<CNUser> {
		
		private DeserializeMode mode;
		
		public CNUserDeserializer(DeserializeMode mode) {
			this.mode = mode;
		}
		
		@Override
		public CNUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		 final String deliveryString = "delivery";
		 final String addressString = "addresses";
		  CNUser user = new CNUser();
		  JsonObject userResult = json.getAsJsonObject();
		 
		  // check for errors and populate user's error messages if errors exist
		  if (userResult.has("errors")) {
		   JsonArray errors = userResult.get("errors").getAsJsonArray();
		   for (int i = 0; i < errors.size(); i++) {
		    JsonObject error = errors.get(i).getAsJsonObject();
		    JsonElement code = error.get("code");
		    // Known codes set the message on a specific credential field, three of them with a
		    // localized name error; any other code is stored under a fixed key with its code
		    // appended.
		    if ("20103".equals(code.getAsString())) {
		     user.getCredentials().setErrorMessage(CNLoginCredentials.JSON_LOGIN_PASSWORD_PROPERTY, error.get("message").getAsString());
		    } else if ("20100".equals(code.getAsString())) {
		     user.getCredentials().setErrorMessage(CNLoginCredentials.JSON_LOGIN_USERNAME_PROPERTY, error.get("message").getAsString());
		    } else if ("20801".equals(code.getAsString()) || "10202".equals(code.getAsString()) || "10101".equals(code.getAsString())) {
		     user.getCredentials().setErrorMessage(CNLoginCredentials.JSON_LOGIN_NAME_PROPERTY, ResourceUtil.getString(R.string.error_name));
		    } else {
		     user.getCredentials().setErrorMessage("unknown_457843534", error.get("message").getAsString() + " [ ERR0R C0DE: " + code.getAsString() + " ]");

		    }
		   }
		   // The user returned on errors is anonymous and has empty lists.
		   user.getCredentials().setStatus(CNLoginState.ANONYMOUS);

		  } else {
		 
		   JsonElement firstName = null;
		   JsonElement lastName = null;
		   JsonElement email = null;
		   JsonElement isOptOut = null;
		 
		   // if we should be getting user's login info (i.e. we just recieved a new user)
		   if ((mode == DeserializeMode.LOGIN)) {
		    // In REFRESH mode these stay unset, so id and names on the returned user are null, and
		    // loadFromExsistingUser then copies those nulls over.
		    firstName = userResult.get("first_name");
		    lastName = userResult.get("last_name");
		    email = userResult.get("email");
		    isOptOut = userResult.get("is_optout");
		    user.getCredentials().setName(firstName.getAsString() + " " + lastName.getAsString());
		    user.first_name = firstName.getAsString();
		    user.last_name = lastName.getAsString();
		    user.isOptOut = isOptOut.getAsBoolean();
		    user.getCredentials().setUsername(email.getAsString());
		    user.getCredentials().setStatus(CNLoginState.LOGGED_IN);
		    user.id = userResult.get("id").getAsString();

		   }
		 
		   // deserialize addresses and cards
		   JsonArray addressResult = userResult.getAsJsonObject(deliveryString).getAsJsonArray(addressString);
		   JsonElement cardResult = (userResult.getAsJsonObject("billing")).get("cards");
		  
		   // A present, non-null phone with both "id" and "number" gives a one-entry list;
		   // otherwise the list stays empty.
		   if (userResult.has("phone")) {
		    JsonElement phoneElement= userResult.get("phone");
		   
		    if (!(phoneElement instanceof JsonNull)){
		     JsonObject phone = userResult.getAsJsonObject("phone");
		     if (phone.has("id") && phone.has("number")) {
		      user.phoneNumbers = new ArrayList<CNUserPhone>();
		      user.phoneNumbers.add(new CNUserPhone(phone.get("id").getAsString(), phone.get("number").getAsString()));
		     }
		    }
		   }
		  
		   // context.deserialize applies whatever adapters the calling Gson has registered for
		   // these types.
		   user.addresses = context.deserialize(addressResult, new TypeToken<ArrayList<CNUserAddress>>() {}.getType());
		   user.cards = context.deserialize(cardResult, new TypeToken<ArrayList<CNUserCard>>() {}.getType());
		  }
		  return user;
		}
	}

	/**
	 * Chooses whether the deserializer reads profile and login data.
	 */
	public enum DeserializeMode {
		LOGIN, REFRESH
	}
	
	/**
	 * Clears the validated flag on each address and on the selection, which may not be in the
	 * list.
	 */
	public void invalidateAddresses() {
		for (CNUserAddress address : addresses) {
			address.setHasBeenValidated(false);
		}
		if (selectedAddress != null) {
			selectedAddress.setHasBeenValidated(false);
		}
	}
	
	// builds the JSON body for updating the user's data
	public JSONObject createJSONObjectForUpdate() throws JSONException {
		JSONObject jsonOut = new JSONObject();
		// Only the profile fields are sent; org.json's put drops a key whose value is null, so a
		// null name or id is left out.
		jsonOut.put("first_name", this.first_name);
		jsonOut.put("last_name", this.last_name);
		jsonOut.put("id", this.id);
		jsonOut.put("is_optout",this.isOptOut);
		return jsonOut;
	}

}
