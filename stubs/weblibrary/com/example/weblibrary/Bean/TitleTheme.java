// Stand-in for the 53KF customer-service SDK (not served): only the members this app calls.
package com.example.weblibrary.Bean;

public enum TitleTheme {
    white, black
}
