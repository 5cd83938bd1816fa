/*
 * Holds a set of contact or location records as parallel string lists, one list per field. Each
 * set method appends to its list instead of replacing a value, so the i-th entry of every list
 * together forms record i. Callers keep records aligned only by calling each set method once per
 * record, in the same record order. Each get method returns the live internal list, so changes a
 * caller makes through it change this object.
 */
package com.soldenix.connect;

import java.util.ArrayList;

/**
 * Fields left unset for a record make that list shorter than the others and shift the indices of
 * every later record in that list.
 */
public class ContactsLocationsData {
    /**
     * Each list is final and created empty; only its contents change, through the set methods or
     * through lists returned by the get methods.
     */
    private final ArrayList<String> id = new ArrayList<>();
    private final ArrayList<String> name = new ArrayList<>();
    private final ArrayList<String> title = new ArrayList<>();
    private final ArrayList<String> firstName = new ArrayList<>();
    private final ArrayList<String> lastName = new ArrayList<>();
    private final ArrayList<String> address = new ArrayList<>();
    private final ArrayList<String> addressExtra = new ArrayList<>();
    private final ArrayList<String> city = new ArrayList<>();
    private final ArrayList<String> state = new ArrayList<>();
    private final ArrayList<String> zip = new ArrayList<>();
    /**
     * Coordinates are stored as text and must be parsed before any numeric use.
     */
    private final ArrayList<String> latitude = new ArrayList<>();
    private final ArrayList<String> longitude = new ArrayList<>();
    private final ArrayList<String> email = new ArrayList<>();
    private final ArrayList<String> phone = new ArrayList<>();
    private final ArrayList<String> phoneAction = new ArrayList<>();
    private final ArrayList<String> cell = new ArrayList<>();
    private final ArrayList<String> cellAction = new ArrayList<>();
    private final ArrayList<String> fax = new ArrayList<>();
    private final ArrayList<String> faxAction = new ArrayList<>();
    /**
     * The image and thumb lists are separate, so a record's full image and thumbnail are added and
     * read independently.
     */
    private final ArrayList<String> image = new ArrayList<>();
    private final ArrayList<String> thumb = new ArrayList<>();
    private final ArrayList<String> extraNote = new ArrayList<>();

    public ArrayList<String> getId() {
        return id;
    }

    /**
     * Appends one more ID; calling it twice for one record leaves two entries and misaligns this
     * list against the others.
     */
    public void setId(String id) {
       this.id.add(id);
    }

    public ArrayList<String> getName() {
        return name;
    }

    public void setName(String name) {
        this.name.add(name);
    }

    public ArrayList<String> getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title.add(title);
    }

    public ArrayList<String> getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName.add(firstName);
    }

    public ArrayList<String> getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName.add(lastName);
    }

    public ArrayList<String> getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address.add(address);
    }

    public ArrayList<String> getAddressExtra() {
        return addressExtra;
    }

    public void setAddressExtra(String addressExtra) {
        this.addressExtra.add(addressExtra);
    }

    public ArrayList<String> getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city.add(city);
    }

    public ArrayList<String> getState() {
        return state;
    }

    public void setState(String state) {
        this.state.add(state);
    }

    public ArrayList<String> getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip.add(zip);
    }

    public ArrayList<String> getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude.add(latitude);
    }

    public ArrayList<String> getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude.add(longitude);
    }

    public ArrayList<String> getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email.add(email);
    }

    public ArrayList<String> getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone.add(phone);
    }

    public ArrayList<String> getPhoneAction() {
        return phoneAction;
    }

    public void setPhoneAction(String phoneAction) {
        this.phoneAction.add(phoneAction);
    }

    public ArrayList<String> getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell.add(cell);
    }

    public ArrayList<String> getCellAction() {
        return cellAction;
    }

    public void setCellAction(String cellAction) {
        this.cellAction.add(cellAction);
    }

    public ArrayList<String> getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax.add(fax);
    }

    public ArrayList<String> getFaxAction() {
        return faxAction;
    }

    public void setFaxAction(String faxAction) {
        this.faxAction.add(faxAction);
    }

    public ArrayList<String> getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image.add(image);
    }

    public ArrayList<String> getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb.add(thumb);
    }

    public ArrayList<String> getExtraNote() {
        return extraNote;
    }

    /**
     * Like every other set method, this grows its list by one, so the extraNote list's size counts
     * how many records have had a note added.
     */
    public void setExtraNote(String extraNote) {
        this.extraNote.add(extraNote);
    }
}
