package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <em>Model</em>: an object representation for mapping the JSON returned
 * for a login to a Java POJO.
 */
public class CNLoginCredentials {

	/**
	 * These keys name fields in the request bodies built below. They are also the error tags
	 * matched in setErrorMessage and used as prefixes in getErrorMessage. "user_name" is only a
	 * tag and prefix; the username is sent under "email".
	 */
	public static final String JSON_LOGIN_USERNAME_PROPERTY = "user_name";
	public static final String JSON_LOGIN_PASSWORD_PROPERTY = "password";
	public static final String JSON_LOGIN_NAME_PROPERTY = "name";
	public static final String JSON_LOGIN_FIRST_NAME_PROPERTY = "first_name";
	public static final String JSON_LOGIN_LAST_NAME_PROPERTY = "last_name";
	public static final String JSON_LOGIN_VERIFY_PROPERTY = "verify";
	public static final String JSON_LOGIN_TOKEN  = "token";
	public static final String JSON_FB_TOKEN = "fb_token";
	public static final String JSON_EMAIL_PROPERTY = "email";
	public static final String JSON_LOGIN_OPT_OUT = "is_optout";
	public static final String JSON_UNIQUE_TOKEN = "unique_key";
	public static final String JSON_GOOG_TOKEN = "google_token";



	
	/* This is the core block of any Gson constructed object.  Declaring non-static
	 * class fields with tags the same as the json response cause Gson
	 * to set or create a new value.  Each tag indicates a particular piece of data contained within the json response.
	 * ID'S MUST MATCH THE STRINGS FROM THE JSON RESPONSE.
	 */
	/**
	 * The Auth Token for the current user.  Needs to be deleted on logout,
	 * invalidated when password is changed
	 */
									@SerializedName("token")		private String token;
	/**
	 * String representing users username
	 */
									@SerializedName("username")		private String username;
									
	/**
	 * String representing users name
	 */
									@SerializedName("name")		private String name;
									
	/**
	 * String representing users first name
	 */
									@SerializedName("first_name")		private String firstName;
									
	/**
	 * String representing users last name
	 */
									@SerializedName("last_name")		private String lastName;
									
	/**
	 * String representing users password
	 */
									@SerializedName("pword")		private String password;

	public void setIsNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	/**
	 * Boolean representing if a user is a newly created user;
	 */
	private boolean isNewUser = false;

	// Verify Password Error
	private String verifyError;
	// END VerifyPassword Error

	public String getTokenErrorMessage() {
		return tokenErrorMessage;
	}

	public void setTokenErrorMessage(String tokenErrorMessage) {
		this.tokenErrorMessage = tokenErrorMessage;
	}

	/**
	 * Starts as "" like the other error fields. getErrorMessage never includes it, so a token
	 * error is only readable through its getter.
	 */
	private String tokenErrorMessage = "";


	/**
	 * Returns the errors related to a username for a login attempt
	 * @return String username error message
	 */
	public String getUsernameErrorMessage() {
		return usernameErrorMessage;
	}

	/**
	 * Sets the error associated with the username for a login attempt
	 * @param usernameErrorMessage String username error message
	 */
	public void setUsernameErrorMessage(String usernameErrorMessage) {
		this.usernameErrorMessage = usernameErrorMessage;
	}

	/**
	 * Returns the errors related to a password for a login attempt
	 * @return String password error message
	 */
	public String getPasswordErrorMessage() {
		return passwordErrorMessage;
	}

	/**
	 * Sets the error associated with the password for a login attempt
	 * @param passwordErrorMessage String password error message
	 */
	public void setPasswordErrorMessage(String passwordErrorMessage) {
		this.passwordErrorMessage = passwordErrorMessage;
	}

	/**
	 * Returns the errors related to a name for a login attempt
	 * @return String name error message
	 */
	public String getNameErrorMessage() {
		return nameErrorMessage;
	}

	/**
	 * Sets the error associated with the name for a login attempt
	 * @param nameErrorMessage String name error message
	 */
	public void setNameErrorMessage(String nameErrorMessage) {
		this.nameErrorMessage = nameErrorMessage;
	}

	/**
	 * String representing facebook login error returned from server
	 */
	private String facebookErrorMessage = "";

	/**
	 * Users opt out status
	 */
	@SerializedName("is_optout")	private Boolean isOptOut;


	/**
	 * String representing google login error returned from server
	 */
	private String googleErrorMessage = "";

	/**
	 * A string containing the error message returned for a specific input item
	 */
	private String usernameErrorMessage = "";
	/**
	 * These error fields start as "" rather than null because getErrorMessage calls length() on
	 * them without a null check. Passing null to their setters makes getErrorMessage throw.
	 */
	private String passwordErrorMessage = "";
	private String nameErrorMessage = "";
	
	/**
	 * A string that is returned generically
	 */
	private String genericErrorMessage = "";

	/**
	 * Contains required data for user that forgot their password
	 */
	private ForgotPassword forgotPasswordData;
	
	/**
	 * Error message combining all error messages
	 * @return Concatenated String of error messages
	 */
	public String getErrorMessage() {
		// Parts are joined in a fixed order: name, user_name, password, generic (no prefix),
		// fb_token, google_token, verify. For example, a name error "required" and a password
		// error "too short" give "name:required, \npassword:too short". With no errors the result
		// is "".
		final ArrayList<String> errorSubstrings = new ArrayList<String>();
		String errorString = "";
		
		if (nameErrorMessage.length() > 0) {
			errorSubstrings.add(CNLoginCredentials.JSON_LOGIN_NAME_PROPERTY + ":" + nameErrorMessage);
		}

		if (usernameErrorMessage.length() > 0) {
			errorSubstrings.add(CNLoginCredentials.JSON_LOGIN_USERNAME_PROPERTY + ":" + usernameErrorMessage);
		}
		
		if (passwordErrorMessage.length() > 0) {
			errorSubstrings.add(CNLoginCredentials.JSON_LOGIN_PASSWORD_PROPERTY + ":" + passwordErrorMessage);
		}
		
		if (genericErrorMessage.length() > 0) {
			errorSubstrings.add(genericErrorMessage);
		}

		if (facebookErrorMessage.length() > 0) {
			errorSubstrings.add(CNLoginCredentials.JSON_FB_TOKEN + ":" + facebookErrorMessage);
		}

		if (googleErrorMessage.length() > 0) {
			errorSubstrings.add(CNLoginCredentials.JSON_GOOG_TOKEN + ":" + googleErrorMessage);
		}

		// Unlike the other errors, verifyError has no initializer and can be null until
		// resetErrors sets it to "", so it alone is null-checked.
		if(verifyError != null && verifyError.length() > 0){
			errorSubstrings.add(CNLoginCredentials.JSON_LOGIN_VERIFY_PROPERTY + ":" + verifyError);
		}
		
		// An empty list maps to null so the join loop is skipped and "" is returned.
		final String [] finalStrings = errorSubstrings.size() > 0 ? errorSubstrings.toArray(new String[errorSubstrings.size()]) : null;
		if(finalStrings != null) {
			for(int i = 0; i < finalStrings.length; i++) {
				errorString += finalStrings[i];
				// The separator goes only between parts, never after the last one.
				if(i != finalStrings.length-1 ) {
					errorString += ", \n";
				}
			}
		}
		return errorString;
	}
	
	/**
	 * String representing users login state
	 */
									@SerializedName("status")		private CNLoginState status = CNLoginState.ANONYMOUS;
	
									public CNLoginState getStatus() {
										return status;
									}

									public void setStatus(CNLoginState status) {
										this.status = status;
									}
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setFirstName(String firstName){
		this.firstName = firstName;
	}
	
	public void setLastName(String lastName){
		this.lastName = lastName;
	}
	
	public void setIsOptOut(Boolean optOut){
		this.isOptOut = optOut;
	}
	
	public Boolean getIsOptOut(){
		return isOptOut;
	}
	
	/**
	 * Sets up the requisite values necessary for creating a json object for forgot password
	 * @param pwData ForgotPassword containing information required for forgot password
	 */
	public void setupForForgotPassword(ForgotPassword pwData) {
		// The email goes into the username field because the create-user and login bodies send
		// username under the "email" key.
		this.username = pwData.getEmail();
		this.password = pwData.getNewPassword();
		this.forgotPasswordData = pwData;
	}
	
	/**
	 * Clears forgot password data from the object for subsequent calls.
	 */
	public void clearForgotPassword() {
		// Only the forgot-password data is dropped. The username and password set by
		// setupForForgotPassword stay in place.
		this.forgotPasswordData = null;
	}
	
	/**
	 * Creates a JSONObject required to create a new user account
	 * @return JSONObject created from these credentials
	 * @throws JSONException
	 */
	public JSONObject createJsonObjectForCreateUser() throws JSONException{
		final JSONObject lJSON = new JSONObject();

		// org.json removes a key when put is given a null value, so any null field here, such as
		// an unset isOptOut, leaves its key out of the body.
		lJSON.put(JSON_LOGIN_PASSWORD_PROPERTY, this.password);
		lJSON.put(JSON_EMAIL_PROPERTY, this.username);
		lJSON.put(JSON_LOGIN_FIRST_NAME_PROPERTY, this.firstName);
		lJSON.put(JSON_LOGIN_LAST_NAME_PROPERTY, this.lastName);
		lJSON.put(JSON_LOGIN_OPT_OUT,this.isOptOut);


		
		return lJSON;
	}
	
	/**
	 * Creates a JSONObject required to login for a user account 
	 * @return JSONObject created from these credentials
	 * @throws JSONException
	 */
	public JSONObject createLoginJson() throws JSONException{
		final JSONObject lJSON = new JSONObject();
		
		// Google is checked before Facebook. The setters keep at most one flag true, but
		// setSensitiveDataFromCredentials copies both flags as they are; if both are true, the
		// Google token is sent.
		if (isGoogleLogin) {
			lJSON.put(JSON_GOOG_TOKEN,this.googleToken);
		} else if (isFacebookLogin) {
			lJSON.put(JSON_FB_TOKEN,this.facebookToken);//json for facebook login
		} else {
			lJSON.put(JSON_LOGIN_PASSWORD_PROPERTY,this.password);//cn login
			lJSON.put(JSON_EMAIL_PROPERTY,this.username);
		}
		
		return lJSON;
	}
	
	/**
	 * Creates a JSONObject required to update an old users password
	 * @return JSONObject created from the forgot password data
	 * @throws JSONException
	 */
	public JSONObject createForgotPasswordJson() throws JSONException{
		final JSONObject lJSON = new JSONObject();
		// Without prior setupForForgotPassword this returns an empty object.
		if(forgotPasswordData != null) {
			lJSON.put(JSON_EMAIL_PROPERTY, forgotPasswordData.getEmail());
			lJSON.put(JSON_LOGIN_PASSWORD_PROPERTY, forgotPasswordData.getNewPassword());
			lJSON.put(JSON_UNIQUE_TOKEN, forgotPasswordData.getPasswordCode());
		}
		
		return lJSON;
	}
	
	/**
	 * Sets the generic error message that isnt a part of either the username or password error
	 * @param genericError String, the generic server error message
	 */
	public void setGenericErrorMessage(String genericError) {
		this.genericErrorMessage = genericError;
	}
	
	/**
	 *  Gets the generic error message that isnt a part of either the username or password error
	 * @return String, the generic server error message
	 */
	public String getGenericErrorMessage() {
		return genericErrorMessage;
	}
	

	
	private boolean isFacebookLogin = false;
	
	/**
	 * Resets the values in the credentials object according to defualt constructor
	 */
	public void reset() {
		// Username, first and last name, opt-out, the social login flags and tokens are kept.
		// Clearing the token to "" is enough on its own to make isLoggedIn false.
		this.status = CNLoginState.ANONYMOUS;
		this.password = "";
		this.name = "";
		resetErrors();
		this.token = "";
	}
	
	/**
	 * Resets the error messages for the login / password
	 */
	public void resetErrors(){
		usernameErrorMessage = "";
		passwordErrorMessage = "";
		nameErrorMessage = "";
		genericErrorMessage = "";
		tokenErrorMessage = "";
		facebookErrorMessage = "";
		googleErrorMessage = "";
		verifyError = "";
	}
	
	/**
	 * Determines if the user is currently logged in.  If the login state check fails or the auth token is an empty 
	 * string then false is returned.
	 * @return boolean true if the user is logged in otherwise false
	 */
	public boolean isLoggedIn() {
		// Both conditions are required: LOGGED_IN status with a null or empty token still counts
		// as logged out.
		return CNLoginState.LOGGED_IN.equals(status) && this.token != null && this.token.length() > 0;
	}
	
	public void setErrorMessage(String errorTag,String errorMessage) {
		// errorTag must be non-null. A "token" tag lands in tokenErrorMessage, which
		// getErrorMessage leaves out. Any unknown tag replaces the previous generic error rather
		// than adding to it.
		if(errorTag.equals(CNLoginCredentials.JSON_LOGIN_TOKEN)) {
			setTokenErrorMessage(errorMessage);
		}else if(errorTag.equals(CNLoginCredentials.JSON_LOGIN_USERNAME_PROPERTY)) {
			setUsernameErrorMessage(errorMessage);
		}else if(errorTag.equals(CNLoginCredentials.JSON_LOGIN_NAME_PROPERTY)) {
			setNameErrorMessage(errorMessage);
		}else if(errorTag.equals(CNLoginCredentials.JSON_LOGIN_PASSWORD_PROPERTY)) {
			setPasswordErrorMessage(errorMessage);
		}else if(errorTag.equals(CNLoginCredentials.JSON_FB_TOKEN)) {
			setFacebookErrorMessage(errorMessage);
		}else if(errorTag.equals(CNLoginCredentials.JSON_LOGIN_VERIFY_PROPERTY)){
			setVerifyError(errorMessage);
		} else if (errorTag.equals(CNLoginCredentials.JSON_GOOG_TOKEN)) {
			setGoogleErrorMessage(errorMessage);
		}else {
			setGenericErrorMessage(errorMessage);
		}
	}
	
	/**
	 * Sets the facebook error according to the facebook error message property
	 * @param facebookError String containing the server error message
	 */
	private void setFacebookErrorMessage(String facebookError) {
		this.facebookErrorMessage = facebookError;
	}

	public boolean isFacebookLogin() {
		return isFacebookLogin;
	}

	public void setFacebookLogin(boolean isFacebookLogin) {
		this.isFacebookLogin = isFacebookLogin;
		// Setting false leaves the Google flag unchanged; only true clears it.
		if (this.isFacebookLogin) {
			this.isGoogleLogin = false;
		} 
	}

	public String getFacebookToken() {
		return facebookToken;
	}

	public void setFacebookToken(String facebookToken) {
		this.facebookToken = facebookToken;
	}
	private String facebookToken; 
	
	public String getFacebookErrorMessage() {
		return facebookErrorMessage;
	}
	
	/**
	 * Sets the credentials and error data from another credentials object.
	 * @param rhs 		CNLoginCredentials to copy the data from.
	 */
	public void setFromCredentials(CNLoginCredentials rhs) {
		// Copies the profile, status and error state only. Password, social tokens and flags,
		// first and last name, opt-out, isNewUser and forgot-password data are left as they were;
		// setSensitiveDataFromCredentials copies the sensitive part.
		this.username = rhs.getUsername();
		this.name = rhs.getName();
		this.token = rhs.getToken();
		this.status = rhs.getStatus();
		this.passwordErrorMessage = rhs.getPasswordErrorMessage();
		this.usernameErrorMessage = rhs.getUsernameErrorMessage();
		this.nameErrorMessage = rhs.getNameErrorMessage();
		this.facebookErrorMessage = rhs.getFacebookErrorMessage();
		this.genericErrorMessage = rhs.getGenericErrorMessage();
		this.tokenErrorMessage = rhs.getTokenErrorMessage();
		this.googleErrorMessage = rhs.getGoogleErrorMessage();
		this.verifyError = rhs.getVerifyError();
	}
	
	/**
	 * Sets the sensitive login data (password, facebook and google credentials) from another credentials object.
	 * @param rhs 		CNLoginCredentials to copy the sensitive data from.
	 */
	public void setSensitiveDataFromCredentials(CNLoginCredentials rhs) {
		// Fields are assigned directly, so the one-login-type rule in the setters is not reapplied
		// here.
		this.password = rhs.getPassword();
		this.facebookToken = rhs.getFacebookToken();
		this.isFacebookLogin = rhs.isFacebookLogin();
		this.facebookId = rhs.getFacebookId();
		this.isGoogleLogin = rhs.getIsGoogleLogin();
		this.googleToken = rhs.getGoogleToken();
	}

	/**
	 * String representing guest user facebook id
	 */
	protected String facebookId;
	/**
	 * Gets the facebook id from the credentials object which gives the id necessary to identify a specific facebook user
	 * @return String containing a facebook user id
	 */
	public String getFacebookId(){
		return facebookId;
	}


	public void setVerifyError(String verifyError) {
		this.verifyError = verifyError;
	}

	public String getVerifyError(){
		return this.verifyError;
	}

	public void setFacebookId(String facebookId){
		this.facebookId = facebookId;
	}
	
	
	/**
	 * Google credentials fields
	 */
	private boolean isGoogleLogin;
	private String googleToken;
	
	public void setIsGoogleLogin(boolean isGoogleLogin) {
		this.isGoogleLogin = isGoogleLogin;
		if (this.isGoogleLogin) {
			this.isFacebookLogin = false;
		}
	}
	
	public void setGoogleToken(String googleToken) {
		this.googleToken = googleToken;
	}
	
	public String getGoogleToken() {
		return googleToken;
	}
	
	/**
	 * False does nothing. True clears both social flags, so createLoginJson falls back to password
	 * and email.
	 */
	public void setIsGarreRoLogin(boolean isGarreRoLogin) {
		if (isGarreRoLogin) {
			this.isGoogleLogin = false;
			this.isFacebookLogin = false;
		}
	}
	
	public boolean getIsGoogleLogin() {
		return isGoogleLogin;
	}
	
	public String getGoogleErrorMessage() {
		return googleErrorMessage;
	}
	
	/**
	 * Sets the google login error message.
	 * @param googleErrorMessage
	 */
	public void setGoogleErrorMessage(String googleErrorMessage) {
		this.googleErrorMessage = googleErrorMessage;
	}
}
