package login;

/**
 * The type of LoginManager's constructor parameter; the shared instance is built without one.
 */
public interface LoginAccess {}
