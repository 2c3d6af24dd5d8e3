/*
 * Screen that the forum card's People row opens; adds nothing to AppCompatActivity.
 */
package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

public class ForumPeopleActivity extends AppCompatActivity {
}
