// Stand-in for androidx.room.Room (AndroidX Room runtime, served only as an AAR): the entry point
// that builds a database from the class that implements it, as Room's generated code does.
package androidx.room;

import android.content.Context;

/**
 * Only databaseBuilder is offered here; the library's inMemoryDatabaseBuilder, for a database that
 * has no file, is absent.
 */
public class Room {

	/**
	 * Starts a builder for a database stored in the file {@code name} of the application's database
	 * folder. As in Room, the implementation is the class {@code <Database>_Impl} beside it.
	 */
	public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
		if (name == null || name.trim().isEmpty()) {
			throw new IllegalArgumentException("Cannot build a database with null or empty name.");
		}
		return new RoomDatabase.Builder<>(context, klass, name);
	}

	static <T> T getGeneratedImplementation(Class<T> klass, String suffix) {
		String fullPackage = klass.getPackage() == null ? "" : klass.getPackage().getName();
		String name = klass.getCanonicalName();
		String postPackageName = fullPackage.isEmpty() ? name : name.substring(fullPackage.length() + 1);
		String implName = postPackageName.replace('.', '_') + suffix;
		String fullClassName = fullPackage.isEmpty() ? implName : fullPackage + "." + implName;
		try {
			@SuppressWarnings("unchecked")
			Class<T> implClass = (Class<T>) Class.forName(fullClassName, true, klass.getClassLoader());
			return implClass.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Cannot find implementation for " + klass.getCanonicalName() + ". "
				+ implName + " does not exist", e);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Failed to create an instance of " + klass.getCanonicalName(), e);
		}
	}
}
