/*
 * Empty class that declares no fields, constructors or methods.
 */
package tracker.tech.library.network.models;

public class RequestRegistrationFull {
}
