package com.facebook;

// Stand-in for Facebook's Graph API response (a sign-in service's SDK that can't be had here).

public class GraphResponse {
}
