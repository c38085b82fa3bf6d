// Stand-in for the Facebook SDK's GraphResponse: handed to a Graph request's callback beside the
// object it answered; the app reads only that object.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
