package traffic;

/**
 * Something that lies on the route and is collected per guide step (the traffic event points).
 */
public interface RouteElement {
}
