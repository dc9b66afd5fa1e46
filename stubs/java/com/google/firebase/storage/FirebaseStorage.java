// Stand-in for Firebase Storage (a server): files in a temp folder, seeded from the folder named by -Dfirebase.storage.seed.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * On first use the seed folder is copied into a fresh temp folder, so uploads and deletes never
 * touch the seed; the temp folder is removed when the JVM ends.
 */
public class FirebaseStorage {

  private static FirebaseStorage sInstance;

  private final File fRoot;

  private FirebaseStorage(File root) {
    fRoot = root;
  }

  public static synchronized FirebaseStorage getInstance() {
    if (sInstance == null) {
      try {
        final Path root = Files.createTempDirectory("storage");
        String seed = System.getProperty("firebase.storage.seed");
        if (seed != null && new File(seed).isDirectory()) {
          final Path from = new File(seed).toPath();
          try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
              Files.copy(p, root.resolve(from.relativize(p).toString()),
                  StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
          @Override
          public void run() {
            try (Stream<Path> files = Files.walk(root)) {
              files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
              // left for the system's temp cleanup
            }
          }
        });
        sInstance = new FirebaseStorage(root.toFile());
      } catch (IOException e) {
        throw new IllegalStateException("storage folder", e);
      }
    }
    return sInstance;
  }

  public StorageReference getReference(String location) {
    return new StorageReference(fRoot, "").child(location);
  }
}
