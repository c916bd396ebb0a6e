/*
 * Holds one address record and moves it between screens. writeToParcel writes the whole object
 * with Java serialization and CREATOR reads it back, so the receiving side gets a new object with
 * equal field values rather than the sender's instance, and edits made there do not reach the
 * sender. Fields are filled either through the twelve-argument constructor or one by one through
 * setters. user_id, email, encoded_id and isDefault can only be set through setters.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A customer address as the app keeps it: the shop's address id, the account it belongs to and
 * the address lines (zip as pincode, province as state, phone as mobile). It travels in bundles as
 * a Parcelable that carries its serialized form.
 */
public class AddressModel implements Parcelable, Serializable {

    /**
     * Fixed stream version: adding fields keeps older serialized forms readable, with the missing
     * fields coming back as null or false. Renaming a field or changing its type breaks reading
     * them.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String encoded_id;
    private String user_id;
    private String email;
    private String first_name;
    private String last_name;
    private String company;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String pincode;
    private String country;
    private String country_code;
    private String mobile;
    private boolean isDefault;

    public AddressModel() {
    }

    /**
     * The argument order differs from the field order (mobile and company come before the names,
     * pincode before country), so callers must pass values in the order listed here. id is set,
     * while email, user_id, encoded_id and isDefault stay unset.
     */
    public AddressModel(String id, String address1, String address2, String mobile, String company, String first_name,
                        String last_name, String pincode, String country, String city, String state, String country_code) {
        this.id = id;
        this.address1 = address1;
        this.address2 = address2;
        this.mobile = mobile;
        this.company = company;
        this.first_name = first_name;
        this.last_name = last_name;
        this.pincode = pincode;
        this.country = country;
        this.city = city;
        this.state = state;
        this.country_code = country_code;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public void setEncoded_id(String encoded_id) { this.encoded_id = encoded_id; }

    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getFirst_name() { return first_name; }
    public void setFirst_name(String first_name) { this.first_name = first_name; }

    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }

    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }

    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }

    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getPincode() { return pincode; }
    public void setPincode(String pincode) { this.pincode = pincode; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }

    public boolean isDefault() { return isDefault; }
    public void setIsDefault(boolean isDefault) { this.isDefault = isDefault; }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is a String or a boolean, so the whole object serializes with no further
        // requirements. A field of a non-Serializable type added later would make this call throw.
        dest.writeSerializable(this);
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            // readSerializable builds a fresh object from the bytes. The cast holds because
            // writeToParcel writes only AddressModel instances.
            return (AddressModel) in.readSerializable();
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
