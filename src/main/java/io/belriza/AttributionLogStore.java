/*
 * Stores in-app messages and metrics in SharedPreferences, grouped into numbered blocks. One index
 * file maps block_ keys to each block's start time, and each block has its own data file of JSON
 * entries. The constructor rebuilds the blocks deque from the index and drops blocks more than
 * three days old. store takes the next ID from a persisted counter and appends to the newest
 * block. drainFirstBlock and removeEntries read entries back and delete them, using processBlock
 * to decide whether a block still holds live entries.
 */
package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionLogStore {
    /**
     * Builds the stored entry from the ID that store assigns and the DTO being saved; the entry
     * supplies the key its JSON is written under.
     */
    public interface EntryFactory<T, DTO> {
        T call(int messageOrMetricId, DTO dto);
    }

    private static final String STORE_NAME = "belriza-attribution-log-store";
    private static final String BLOCK_PREFIX = "block_";

    private static final int PREF_STORE_VERSION = 2;
    private static final int MAX_BLOCK_SIZE = 100;
    private static final String NEXT_MESSAGE_OR_METRIC_ID_PREF = "next_message_or_metric_id";
    private static final String STORE_VERSION_PREF = "version";

    /**
     * In-memory index of live blocks, smallest first by BlockHeader ordering: peekFirst is the
     * next block to drain and peekLast the one being appended to.
     */
    public final Deque<TimestampedBlock> blocks;
    public final Logger logger;

    public AttributionLogStore(Context context, Logger logger) {
        this.logger = logger;
        blocks = new ArrayDeque<>(MAX_BLOCK_SIZE);

        // use a separate preferences file for the index
        SharedPreferences store = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

        // clean up data on upgrade
        int version = store.getInt(STORE_VERSION_PREF, 0);
        // A missing or different version clears the index and the counter and returns with no
        // blocks, so the next store starts again from ID 0.
        if (version != PREF_STORE_VERSION) {
            store.edit().clear().putInt(STORE_VERSION_PREF, PREF_STORE_VERSION).apply();
            return;
        }

        // The cutoff is 259200000 ms (three days) before now; blocks started earlier are deleted
        // below.
        Date expiryDate = new Date(System.currentTimeMillis() - 259200000L);

        // initialize blocks from logged data
        ArrayList<TimestampedBlock> expiredBlocks = new ArrayList<>();
        PriorityQueue<TimestampedBlock> queue = new PriorityQueue<>(MAX_BLOCK_SIZE);
        // Both patterns read times in UTC, matching the literal Z suffix.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat dateFormatMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormatMillis.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Each block_ key is parsed on its own. A non-numeric suffix, a non-String value or an
        // unparseable date is logged and that key is skipped, not deleted.
        for (Map.Entry<String, ?> e : context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (e.getKey().startsWith(BLOCK_PREFIX)) {
                try {
                    int blockId = Integer.parseInt(e.getKey().substring(BLOCK_PREFIX.length()));
                    String value = (String) e.getValue();
                    Date timestamp = null;
                    // try the format with milliseconds first
                    try {
                        // A value with no fractional seconds fails here and is retried with the
                        // second-precision pattern.
                        timestamp = dateFormatMillis.parse(value);
                    } catch (ParseException pe) {
                        // fall back to the format without milliseconds
                    }
                    if (timestamp == null) {
                        timestamp = dateFormat.parse(value);
                    }
                    if (timestamp == null) {
                        throw new ParseException("failed to parse date '" + value + "'", 0);
                    }
                    TimestampedBlock block = new TimestampedBlock(blockId, timestamp);

                    if (block.timestamp.before(expiryDate)) {
                        expiredBlocks.add(block);
                    } else {
                        queue.add(block);
                    }
                } catch (Throwable inner) {
                    logger.error("failed to parse block entry", inner);
                }
            }
        }

        TimestampedBlock next;
        // The priority queue is polled in ascending order, so the deque ends up smallest first.
        while ((next = queue.poll()) != null) {
            blocks.addLast(next);
        }

        if (!expiredBlocks.isEmpty()) {
            // delete messages in expired blocks
            SharedPreferences.Editor storeEditor = store.edit();
            // Deletes each expired block's data file at once; its index removal is queued and
            // applied with the others.
            for (TimestampedBlock block : expiredBlocks) {
                deleteBlock(context, storeEditor, block, true);
            }
            storeEditor.apply();
        }
    }

    /**
     * Reserves the next ID, builds the entry and writes the DTO's JSON into the newest block's
     * file. Example: with the counter at 250, the entry gets ID 250, the counter becomes 251, and
     * the block is ExpirableBlockItem.getBlockId(250).
     */
    public final <T extends ExpirableBlockItem, DTO extends JsonSerializable> T store(
            Context context,
            DTO dto,
            DateFormatter dateFormatter,
            EntryFactory<T, DTO> factory
    ) {
        SharedPreferences store = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor storeEditor = store.edit();
        int messageOrMetricId = store.getInt(NEXT_MESSAGE_OR_METRIC_ID_PREF, 0);
        // The increment is written by storeEditor.apply even when serialization fails, so an entry
        // that is dropped still uses up its ID.
        storeEditor.putInt(NEXT_MESSAGE_OR_METRIC_ID_PREF, messageOrMetricId + 1);

        T entry = factory.call(messageOrMetricId, dto);
        int requestedBlockId = ExpirableBlockItem.getBlockId(messageOrMetricId);

        // advance the message index into a new block if necessary
        TimestampedBlock currentBlock = new TimestampedBlock(requestedBlockId, new Date());
        boolean newBlock = false;

        TimestampedBlock lastBlock = blocks.peekLast();
        // A new block starts when there is none yet or the last block orders before the requested
        // one; otherwise the entry joins the last block.
        if (lastBlock == null || lastBlock.compareTo(currentBlock) < 0) {
            // currentBlock is more recent, need to start a new block
            newBlock = true;

            // write out the new block
            blocks.addLast(currentBlock);
            storeEditor.putString(currentBlock.blockName(), dateFormatter.format(currentBlock.timestamp));
        } else {
            currentBlock = lastBlock;
        }

        TimestampedBlock oldestBlock = blocks.peekFirst();
        // Block IDs share 100 slots modulo MAX_BLOCK_SIZE. If the oldest block is not the current
        // one but falls in the same slot, for example 3 and 103, the oldest block leaves both the
        // index and the deque.
        if (oldestBlock != null && (oldestBlock.blockId != currentBlock.blockId && oldestBlock.blockId % MAX_BLOCK_SIZE == currentBlock.blockId % MAX_BLOCK_SIZE)) {
            // the ring buffer wrapped around to the oldest block, removing its index entry
            storeEditor.remove(oldestBlock.blockName());
            blocks.removeFirst();
        }

        SharedPreferences blockStore = context.getSharedPreferences(currentBlock.dataStoreName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor blockStoreEditor = blockStore.edit();

        if (newBlock) {
            // Editor.clear takes effect before the editor's other edits, so a new block's file
            // keeps only block_id and this entry.
            blockStoreEditor.clear().putInt("block_id", requestedBlockId);
        }

        try {
            JSONObject msgJSON = dto.toJSON(dateFormatter);
            String payload = msgJSON.toString();
            blockStoreEditor.putString(entry.getKey(), payload);
        } catch (JSONException jsonException) {
            // if the messages cannot be written to the disk, then just drop them
            logger.error("failed to store " + entry.getClass().getName(), jsonException);
        }

        // all or nothing atomicity with good luck
        storeEditor.apply();
        blockStoreEditor.apply();

        return entry;
    }

    public interface Consumer<T> {
        void consume(T t);
    }

    /**
     * Hands each unexpired entry of the first block to the consumers. If none were left and the
     * next ID falls in a later block, the block is deleted and the method recurses onto the new
     * first block. Any live entry stops the drain, so one call delivers live entries from at most
     * one block.
     */
    public synchronized void drainFirstBlock(Context context, Consumer<InAppMessage> messageConsumer, Consumer<MetricItem> metricConsumer) {
        TimestampedBlock firstBlock = blocks.peekFirst();
        if (firstBlock == null) {
            return;
        }

        if (processBlock(context, firstBlock, messageConsumer, metricConsumer)) {
            SharedPreferences store = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            int nextId = store.getInt(NEXT_MESSAGE_OR_METRIC_ID_PREF, 0);

            // The block that the next stored entry would go into is never deleted here.
            if (ExpirableBlockItem.getBlockId(nextId) != firstBlock.blockId) {
                // delete the block, as all messages have been processed
                SharedPreferences.Editor editor = store.edit();
                deleteBlock(context, editor, firstBlock, true);
                // processBlock may already have taken this block off the deque through
                // removeEntries, so the head is removed only if it is still the same object.
                if (blocks.peekFirst() == firstBlock) {
                    blocks.removeFirst();
                }
                editor.apply();

                drainFirstBlock(context, messageConsumer, metricConsumer);
            }
        }
    }

    /**
     * Queues removal of the item's key, caching one editor per block header so each block file is
     * edited once; nothing is written until the caller applies the editors.
     */
    public final void queueRemoval(Context context, Map<BlockHeader, SharedPreferences.Editor> blockEditors, ExpirableBlockItem item) {
        BlockHeader header = item.getBlockHeader();
        SharedPreferences.Editor blockEditor = blockEditors.get(header);
        if (blockEditor == null) {
            SharedPreferences store = context.getSharedPreferences(header.dataStoreName(), Context.MODE_PRIVATE);
            blockEditor = store.edit();
            blockEditors.put(header, blockEditor);
        }
        blockEditor.remove(item.getKey());
    }

    /**
     * Removes the given entries, then deletes any block other than the current one that has no
     * live entries left. Items that are not ExpirableBlockItem are ignored.
     */
    public synchronized void removeEntries(Context context, Iterable<LogRecord> log, Iterable<LogMetric> metrics) {
        // don't remove entries in the current block
        SharedPreferences store = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        int nextId = store.getInt(NEXT_MESSAGE_OR_METRIC_ID_PREF, 0);
        int currentBlockId = ExpirableBlockItem.getBlockId(nextId);

        Map<BlockHeader, SharedPreferences.Editor> blockEditors = new HashMap<>();
        for (LogRecord r : log) {
            if (r instanceof ExpirableBlockItem) {
                queueRemoval(context, blockEditors, (ExpirableBlockItem) r);
            }
        }

        for (LogMetric m : metrics) {
            if (m instanceof ExpirableBlockItem) {
                queueRemoval(context, blockEditors, (ExpirableBlockItem) m);
            }
        }

        SharedPreferences.Editor storeEditor = store.edit();
        // try deleting any fully processed blocks and update the block editors
        for (Map.Entry<BlockHeader, SharedPreferences.Editor> entry : blockEditors.entrySet()) {
            // apply updates the in-memory preferences at once, so processBlock below no longer
            // sees the removed keys.
            entry.getValue().apply();

            BlockHeader blockHeader = entry.getKey();
            if (currentBlockId == blockHeader.blockId) {
                continue;
            }

            // The consumers do nothing because only the result matters, though processBlock may
            // itself remove expired entries through a nested call.
            boolean shouldDelete = processBlock(context, blockHeader, message -> {
            }, metric -> {
            });

            if (shouldDelete) {
                deleteBlock(context, storeEditor, blockHeader, true);

                if (blockHeader.equals(blocks.peekFirst())) {
                    blocks.removeFirst();
                }
            }
        }
        storeEditor.apply();
    }

    /**
     * Removes the index key when an editor is given and leaves the apply to the caller; the
     * block's data file is deleted at once.
     */
    public static void deleteBlock(Context context, SharedPreferences.Editor editor, BlockHeader block, boolean deleteDataStore) {
        if (editor != null) {
            editor.remove(block.blockName());
        }
        context.deleteSharedPreferences(block.dataStoreName());
    }

    /**
     * Returns true only when no parseable entry is still live, which includes an empty block.
     * Entries that fail to parse are logged, neither consumed nor counted. Consumers get entries
     * in map iteration order, not ID order.
     */
    public final boolean processBlock(Context context, BlockHeader blockHeader, Consumer<InAppMessage> messageConsumer, Consumer<MetricItem> metricConsumer) {
        ArrayList<LogRecord> expiredMessages = new ArrayList<>();
        ArrayList<LogMetric> expiredMetrics = new ArrayList<>();
        boolean shouldDelete = true;
        SharedPreferences blockStore = context.getSharedPreferences(blockHeader.dataStoreName(), Context.MODE_PRIVATE);
        Date expiredDate = new Date(System.currentTimeMillis() - 259200000L);
        DateFormatter formatter = new DateFormatter();

        for (Map.Entry<String, ?> e : blockStore.getAll().entrySet()) {
            if (e.getKey().startsWith("message_")) {
                // proactively parse the message to determine whether it has expired or not
                try {
                    // Skips the 8-character message_ prefix, so message_42 yields 42; keys with
                    // neither prefix, such as block_id, are ignored.
                    int messageId = Integer.parseInt(e.getKey().substring(8));
                    InAppMessage message = new InAppMessage(messageId, (String) e.getValue(), formatter);
                    if (message.isExpired(expiredDate)) {
                        expiredMessages.add(message);
                    } else {
                        messageConsumer.consume(message);
                        shouldDelete = false;
                    }
                } catch (Throwable inner) {
                    logger.error("failed to parse log message", inner);
                }
            } else if (e.getKey().startsWith("metric_")) {
                // proactively parse the metric too
                try {
                    // Skips the 7-character metric_ prefix.
                    int metricId = Integer.parseInt(e.getKey().substring(7));
                    MetricItem metric = new MetricItem(metricId, (String) e.getValue(), formatter);
                    if (metric.isExpired(expiredDate)) {
                        expiredMetrics.add(metric);
                    } else {
                        metricConsumer.consume(metric);
                        shouldDelete = false;
                    }
                } catch (Throwable inner) {
                    logger.error("failed to parse metric", inner);
                }
            }
        }

        if (!expiredMessages.isEmpty() || !expiredMetrics.isEmpty()) {
            // Expired entries are removed after the loop, not during it; removeEntries may then
            // delete this block if it is not current and nothing live remains.
            removeEntries(context, expiredMessages, expiredMetrics);
            logger.debug("removed " + expiredMessages.size() + " old messages and " + expiredMetrics.size() + " old metrics");
        }

        return shouldDelete;
    }
}
