package calrira.access;

/**
 ** Objects of this class designate the rights conferred
 ** upon a set of principals to a set of resources
 ** with respect to some collection of operations.
 **
 */
public interface Permission {

	/**
	 * Does this permission grant the specified permission <i>permission</i>
	 * on the specified <i>resource</i> to the principal <i>who</i>?
	 *
	 * @param who the target principal to whom the permission will be granted.
	 * @param resource the location to which the permission is to be granted.
	 * @param how what type of access is being sought.
	 */
	public boolean implies(Principal who,
			Resource resource,
			PermissionType how)
	throws SecurityCheckException;

	/**
	 * The principal to whom this permission applies.
	 *
	 */
	public Principal getPrincipal();

	/**
	 * The resource (which can be an object or a container) to which this permission applies.
	 *
	 */
	public Resource getResource();

	/**
	 * The type of access to which this permission applies.
	 *
	 */
	public PermissionType getAction();

	/**
	 * Is this a grant, rather than a denial?
	 *
	 * @return <tt>true</tt> if and only if this permission grants access.
	 */
	public boolean isPositive();

	/**
	 * Does this permission's scope cover (include) the specified permmission's scope?
	 *
	 * @param other test permission to see if this permission includes the specified <i>other<i>.
	 */
	public boolean covers(Permission other);


	/** Does this permission match the specified principal <tt>target</tt>?
	* Effectively tests for scope.
	*
	*/
	public boolean matchesPrincipal(Principal target);

	/** Does this permission match the specified target <tt>item</tt>?
	* Effectively tests for scope.
	*
	*/
	public boolean matchesResource(Resource item);

	/** Does this permission match the specified <tt>action</tt>?
	* Effectively tests for scope
	*
	*/
	public boolean matchesAction(PermissionType action); 

	/** Does this permission match the specified sign (negative or positive)?
	*
	*/
	public boolean matchesSign(boolean sign);

}
