package unnamed;

/** What is known about a resource besides its bytes. */
public final class ResourceMetadata {
}
