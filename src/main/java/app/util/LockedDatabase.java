/*
 * Serialises ActiveAndroid database calls with two locks: the class monitor within this process,
 * and an exclusive FileLock on a shared lock file across processes. setupLockFile must run first,
 * because it sets the lock file path that runLocked opens, and it then initializes ActiveAndroid
 * under the lock. Each public read or write wraps its query in a Supplier and passes it to
 * runLocked, which returns the Supplier's value.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.activeandroid.query.Set;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public final class LockedDatabase {

    private static final String TAG = "LockedDatabase";

    /**
     * Null until setupLockFile runs. If runLocked is called before then, opening the
     * RandomAccessFile fails and the error comes back as a RuntimeException.
     */
    private static File lockFile;

    /**
     * 带锁执行读写操作
     */
    private static Object runLocked(Supplier<Object> provider){
        // Java file locks are held per JVM, and an overlapping lock request from a second thread
        // throws instead of waiting. Threads in this process therefore queue on the class monitor
        // first.
        synchronized(LockedDatabase.class) {
            Log.d(TAG, "请求数据库锁==========");
            FileChannel channel;
            try {
                channel = new RandomAccessFile(lockFile, "rw").getChannel();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            FileLock fileLock = null;
            try {
                // lock() blocks until no other process holds the lock on the file.
                fileLock = channel.lock();
                return provider.get();
            } catch (Exception e) {
                // Any failure from locking or from the query, checked or not, is rethrown wrapped
                // in a RuntimeException.
                throw new RuntimeException(e);
            }finally {
                try {
                    // If lock() failed, fileLock is still null; the resulting exception is caught
                    // here so the channel is still closed.
                    fileLock.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    channel.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d(TAG, "释放数据库锁==========");
            }
        }
    }

    public static void setupLockFile(Context context) {
        // Nested synchronized blocks on the same class monitor are reentrant, so the outer lock
        // here and in the public methods does not deadlock with runLocked.
        synchronized(LockedDatabase.class) {
            lockFile = context.getFileStreamPath("activeandroid_database_access.lock");
            // 加锁初始化数据库
            runLocked(() -> initialize(context));
        }
    }

    static Object initialize(Context context) {
        Log.d(TAG, "初始化数据库");
        ActiveAndroid.initialize(context);
        return null;
    }
    public static long saveWithLock(final Model model) {
        synchronized(LockedDatabase.class) {
            return (long)runLocked(new Supplier<Object>() {
                @Override
                public Object get() {
                    Log.d(TAG, "insert:" + model);
                    return model.save();
                }
            });
        }
    }

    /**
     * 在写锁中执行更新操作
     */
    public static synchronized void updateSync(final Set from) {
        // A static synchronized method locks the same LockedDatabase.class monitor that the other
        // methods lock explicitly.
        runLocked(new Supplier<Object>() {
            @Override
            public Object get() {
                // 更新
                Log.d(TAG, "update:" + from.toSql() + ":"+ Arrays.toString(from.getArguments()));
                from.execute();
                return null;
            }
        });
    }

    // Bridges for the Supplier classes and Plan, which call these two under other names.
    public static Object updateWithLock(Set set) { updateSync(set); return null; }
    public static Object executeWithLock(From from) { deleteWithLock(from); return null; }

    /**
     * 在写锁中执行删除操作
     */
    public static void deleteWithLock(final From from) {
        synchronized(LockedDatabase.class) {
            // 删除
            runLocked(new Supplier<Object>() {
                @Override
                public Object get() {
                    // 删除逻辑
                    Log.d(TAG, "delete:" + from.toSql() + ":"+ Arrays.toString(from.getArguments()));
                    from.execute();
                    return null;
                }
            });
        }
    }

    /**
     * 执行查询操作并返回结果
     */
    public static <E extends Model> List<E> selectList(final From from) {
        synchronized(LockedDatabase.class) {
            // The list is returned after the file lock has been released.
            return (List<E>)runLocked(new Supplier<Object>() {
                @Override
                public List<E> get() {
                        Log.d(TAG, "select:" + from.toSql() + ":"+ Arrays.toString(from.getArguments()));
                        return from.execute();
                }
            });
        }
    }

    /**
     * 执行查询操作并返回结果
     */
    public static <E extends Model> E selectOne(final From from) {
        synchronized(LockedDatabase.class) {
            return (E)runLocked(new Supplier<Object>() {
                @Override
                public E get() {
                    Log.d(TAG, "selectSingle:" + from.toSql() + ":"+ Arrays.toString(from.getArguments()));
                    return from.executeSingle();
                }
            });
        }
    }
}
