// Stand-in for the view state type of the comScore analytics SDK's core (com.comscore.a), only
// compared and passed along by the classes in the tree.
package com.comscore.a;

public class a_2 {
}
