package com.obsavik.util.parsedata;

import com.parse.ParseClassName;
import com.parse.ParseUser;

/** The game's user class; its fields are read and written by ParseManager by key. */
@ParseClassName("_User")
public class PFUser extends ParseUser {
}
