/*
 * Models one serving size of a menu item (price, description, id and whether it is taxable) as
 * read from JSON through the Gson field names. It can be filled by Gson reflection from the
 * annotated fields or by the nested deserializer, which writes the private fields directly.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.util.CNMath;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class CNMenuItemServingSize
{
    @SerializedName( "price" )
    private double price;
    @SerializedName( "is_taxable" )
    private boolean isTaxable = false;

    @SerializedName( "description" )
    private String description;

    @SerializedName( "id" )
    private String id;
    
    public CNMenuItemServingSize( )
    {  
    }
    
    public CNMenuItemServingSize( String description, double price, String id )
    {
        this.description = description;
        this.price = price;
        this.id = id;   
    }

    public double getPrice()
    {
        return this.price;
    }

    /**
     * Returns the primitive field autoboxed, so the result is never null.
     */
    public Boolean getIsTaxable()
    {
        return this.isTaxable;
    }

    public String getDescription()
    {
        return this.description;
    }

    public String getId()
    {
        return this.id;
    }

    /**
     * Being a non-static inner class, an instance can only be created through an existing
     * CNMenuItemServingSize.
     */
    public class CNMenuItemServingSizeDeserializer implements JsonDeserializer<CNMenuItemServingSize>
    {
        @Override
        public CNMenuItemServingSize deserialize( JsonElement serializedJSON, Type typeOfT, JsonDeserializationContext jsonContext )
                throws JsonParseException
        {
            JsonObject jsonObject = serializedJSON.getAsJsonObject( );
            
            CNMenuItemServingSize cnMenuItemServingSize = new CNMenuItemServingSize( );
            // JsonObject.get returns null for an absent key, so each of these reads throws if its
            // key is missing.
            cnMenuItemServingSize.isTaxable = jsonObject.get( "is_taxable" ).getAsBoolean( );
            cnMenuItemServingSize.description = jsonObject.get( "description" ).getAsString( );
            cnMenuItemServingSize.id = jsonObject.get( "id" ).getAsString( );
            // The price is read as text, which also works for a JSON number, and then converted by
            // the CNMath helper rather than read directly as a double.
            cnMenuItemServingSize.price = CNMath.toFloatTruncateString(jsonObject.get( "price" ).getAsString( ) );
            return cnMenuItemServingSize;
        }
    }
}
