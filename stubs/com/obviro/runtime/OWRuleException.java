// Stand-in for the application server's rule exception.
package com.obviro.runtime;

public class OWRuleException extends Exception {
}
