/*
 * Screen that the Profile row opens with the user's name and id; otherwise empty.
 */
package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

public class ForumProfileActivity extends AppCompatActivity {
}
