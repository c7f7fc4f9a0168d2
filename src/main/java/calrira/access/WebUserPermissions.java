package calrira.access;

/** Permissions for interpreters that accept expressions from the web.
*/
public class WebUserPermissions extends PolicyChecker {

	public static final WebUserPermissions INSTANCE = new WebUserPermissions();

	private WebUserPermissions() {
		// Every check runs as one fixed user named WebUser.
		super(new TieredPermissionPolicy(true), new BasicUser("WebUser"));

		// This grant covers everything, so the negative records below only restrict access if the
		// policy lets them win over it.
		PermissionPolicy pol = getPolicy();

		// allow ADMIN on everything
		pol.addPermission(new PermissionRecord(EverythingCollection.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.ADMIN, true));

		// but remove permissions:
		// prevent READ on files and URLs
		pol.addPermission(new PermissionRecord(FileURLCollection.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.READ, false));
		pol.addPermission(new PermissionRecord(FileURLCollection.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.READ, false));


		// prevent execution of unsafe-eval
		pol.addPermission(new PermissionRecord(UnsafeEval.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.EXEC, false));

		// prevent execution of include
		pol.addPermission(new PermissionRecord(UseResource.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.EXEC, false));

		// prevent creating, calling, and accessing Java
		pol.addPermission(new PermissionRecord(JavaContentCollection.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.ADMIN, false));

		// prevent defining functions
		pol.addPermission(new PermissionRecord(DefineFunctionResource.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.ADMIN, false));

		// prevent setting global flags
		pol.addPermission(new PermissionRecord(SetGlobalFlagResource.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.ADMIN, false));

		// prevent printing
		pol.addPermission(new PermissionRecord(PrintResource.INSTANCE, EveryoneGroup.INSTANCE,
			AccessTypes.ADMIN, false));

		// prevent writing files
		pol.addPermission(new PermissionRecord(FileCollection.INSTANCE, EveryoneGroup.INSTANCE,
			AccessTypes.WRITE, false));

		// prevent opening graphics windows
		pol.addPermission(new PermissionRecord(GraphicsWindowResource.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.ADMIN, false));

		// prevent new expressions
		pol.addPermission(new PermissionRecord(ConstructExpression.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.ADMIN, false));

		// Block access to dynamic transformation rule expressions.
		pol.addPermission(new PermissionRecord(
			TransformationRuleResource.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.ADMIN, false));

		// Block access to explicit transformation expressions.
		pol.addPermission(new PermissionRecord(
			TransformExpressionResource.INSTANCE,
			EveryoneGroup.INSTANCE, AccessTypes.ADMIN, false));

	}
}
