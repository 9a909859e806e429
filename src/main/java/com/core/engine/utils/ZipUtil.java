package com.core.engine.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.andengine.util.StreamUtils;

/**
 * Утилиты для работы с Zip файлами
 */
public class ZipUtil {

    /**
     * Size of both the output buffer and each chunk read from the archive.
     */
    private static final int BUFFER_SIZE = 4096; // 4k buffer

    /**
     * Разархивировать указанный файл (по-честному копируем да сохраняем)
     * 
     * @param is - поток с Zip-данными
     * @param fileName - файл в архиве который нужно извлечь
     * @param toPath - папка куда нужно извлекать
     * @return указатель на только что извлеченный файл
     */
    public static File extractFileFromZip(ZipInputStream is, String fileName, String toPath) throws IOException {
        // Мы обрабатываем файл
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        
        // Stays null when no entry has the requested name, or when the only match resolves outside
        // toPath; null is then returned.
        File output = null;

        // Создаем выходную папку
        File unzipFolder = new File(toPath);
        unzipFolder.mkdirs();

        try {
            while (true) {
                // получаем текущий файл
                ZipEntry entry = is.getNextEntry();
                if (entry == null) {
                    // закончили обработку архива
                    break;
                }
                // Names are compared exactly, including any folder prefix inside the archive.
                if (!entry.getName().equals(fileName)) {
                    continue;
                }

                // файл существует создаем его
                String filename = MessageFormat.format("{0}{1}{2}", unzipFolder.getPath(), File.separator, entry.getName());

                // пропускаем записи, указывающие за пределы выходной папки
                if (!new File(filename).getCanonicalPath().startsWith(unzipFolder.getCanonicalPath() + File.separator)) {
                    // An entry whose canonical path is toPath itself or lies outside it is
                    // skipped, and the search goes on with later entries. E.g. "../x" under
                    // "/data/out" resolves to "/data/x" and fails the prefix test.
                    continue;
                }

                if (entry.isDirectory()) {
                    // а если это директория то создаем ее
                    new File(filename).mkdirs();
                } else {
                    // выдеру все и пишу в свой файл
                    new File(filename).getParentFile().mkdirs();

                    try {
                        fos = new FileOutputStream(filename);
                        // создаем буффер для записи
                        bos = new BufferedOutputStream(fos, BUFFER_SIZE);

                        // записываем
                        byte[] buff = new byte[BUFFER_SIZE];
                        int count = 0;
                        // read() returns -1 at the end of the current entry, not of the archive,
                        // so only this entry's bytes are copied.
                        while ((count = is.read(buff, 0, BUFFER_SIZE)) != -1) {
                            bos.write(buff, 0, count);
                        }
                        // заканчиваем запись
                        bos.flush();
                    } finally {
                        // закрываем потоки
                        StreamUtils.close(bos);
                        StreamUtils.close(fos);
                    }
                }
                
                // For a directory entry the returned File is that directory.
                output = new File(filename);
                // нужный файл найден, дальше архив не читаем
                break;
            }
        } finally {
            // The caller's stream is closed on every path, including errors and no match, so it
            // can't be read afterwards.
            if (is != null) {
                is.close();
            }
        }
        
        return output;
    }

    /**
     * Разархивировать указанный Zip-стрим (по-честному копируем да сохраняем)
     * 
     * @param is - поток с Zip-данными
     * @param toPath - папка куда нужно извлекать
     */
    public static synchronized void extractZip(ZipInputStream is, String toPath) throws IOException {

        // Создаем выходную папку
        File unzipFolder = new File(toPath);
        unzipFolder.mkdirs();

        // Мы обрабатываем файл
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        // The method is static synchronized, so extractions through it run one at a time; the
        // stream is read to its last entry.
        try {
            while (true) {
                // получаем текущий файл
                ZipEntry entry = is.getNextEntry();
                if (entry == null) {
                    // закончили обработку архива
                    break;
                }

                // файл существует создаем его
                String filename = MessageFormat.format("{0}{1}{2}", unzipFolder.getPath(), File.separator, entry.getName());
                File file = new File(filename);

                // пропускаем записи, указывающие за пределы выходной папки
                if (!file.getCanonicalPath().startsWith(unzipFolder.getCanonicalPath() + File.separator)) {
                    // Entries resolving to toPath itself or outside it are skipped without notice.
                    continue;
                }

                if (entry.isDirectory()) {
                    // а если это директория то создаем ее
                    file.mkdirs();
                    continue;
                }

                // выдеру все и пишу в свой файл
                file.getParentFile().mkdirs();
                // Parent folders were created just above because an archive may hold a file
                // without a directory entry for its folder.
                try {
                    fos = new FileOutputStream(filename);
                    // создаем буффер для записи
                    bos = new BufferedOutputStream(fos, BUFFER_SIZE);

                    // записываем
                    byte[] buff = new byte[BUFFER_SIZE];
                    int count = 0;
                    // -1 ends only the current entry; the outer loop then moves to the next one.
                    while ((count = is.read(buff, 0, BUFFER_SIZE)) != -1) {
                        bos.write(buff, 0, count);
                    }
                    // заканчиваем запись
                    bos.flush();
                } finally {
                    // закрываем потоки
                    StreamUtils.close(bos);
                    StreamUtils.close(fos);
                }
                
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Узнать размер стрима в разархивированном виде
     * 
     * @param is - поток
     * @return размер
     */
    public static long getUncompressedSize(ZipInputStream is) throws IOException {
        // Sum of declared sizes. An entry whose size isn't known from its header reports -1 from
        // getSize(), and that -1 is added as is. An empty archive gives 0.
        long size = 0;

        ZipEntry entry;
        try {
            // getNextEntry() skips the rest of the previous entry, so no entry data is read here.
            while ((entry = is.getNextEntry()) != null) {
                size = size + entry.getSize();
            }
        } finally {
            if (is != null) {
                // The stream is closed here, so the caller can't extract from it afterwards.
                is.closeEntry();
                is.close();
            }
        }

        return size;
    }
    
    /**
     * Узнать размер архива в разархивированном виде
     * 
     * @param file - файл
     * @return размер
     */
    public static long getUncompressedSize(File file) throws IOException {
        // Sizes come from the archive's entry directory without decompressing anything; getSize()
        // is -1 for a size that isn't recorded. An empty archive gives 0.
        long size = 0;

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = enumeration.nextElement();
                size = size + zipEntry.getSize();
            }
        } finally {
            // zipFile stays null if opening fails, so only an opened archive is closed.
            if (zipFile != null) {
                zipFile.close();
            }
        }
        
        return size;
    }
}
