/*
 * Declares an empty final class with no fields or methods.
 */
package ma.krilih.app;

public final class KrilihApplication_ComponentTreeDeps {
}
