package jp.quavirel.px02.stub.tuner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (not product code): what the stand-in tuner receives, read from the description file that
 * the setting {@code tuner.onair} names (default: the sample stubs/tuner/onair-sample.txt, whose head
 * describes the format). Programmes repeat every day at the given local times.
 */
final class OnAir {
    static final String SETTING = "tuner.onair";
    static final String SAMPLE = "stubs/tuner/onair-sample.txt";

    static final class Station {
        int physicalChannel, networkId, tsId, level;
        String name;
        final List<Service> services = new ArrayList<>();

        /** UHF channel 13 is 473.142857 MHz, each channel 6 MHz above (kHz). */
        int frequency() {
            return 473143 + (physicalChannel - 13) * 6000;
        }
    }

    static final class Service {
        Station station;
        int serviceId, number, type;
        String name;

        boolean isOneseg() {
            return ((serviceId & 0x180) >> 7) == 3;
        }
    }

    static final class Programme {
        int serviceId, startMinute, minutes;
        String title, description;
        int[] videoTags, audioTags;
    }

    /** One broadcast of a programme: start and end in ms since 1970. */
    static final class Airing {
        Programme programme;
        long startMs, endMs;
        int eventId;
    }

    final List<Station> stations = new ArrayList<>();
    final List<Programme> programmes = new ArrayList<>();
    String[] cas;

    static OnAir load() {
        String path = System.getProperty(SETTING, SAMPLE);
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("tuner stand-in: cannot read " + path + " (setting " + SETTING + ")", e);
        }
        OnAir air = new OnAir();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "station": {
                    Station s = new Station();
                    s.physicalChannel = Integer.parseInt(f[1]);
                    s.networkId = Integer.parseInt(f[2]);
                    s.tsId = Integer.parseInt(f[3]);
                    s.name = f[4];
                    s.level = Integer.parseInt(f[5]);
                    air.stations.add(s);
                    break;
                }
                case "service": {
                    Service v = new Service();
                    v.station = air.station(Integer.parseInt(f[1]));
                    v.serviceId = Integer.parseInt(f[2]);
                    v.number = Integer.parseInt(f[3]);
                    v.type = Integer.parseInt(f[4]);
                    v.name = f[5];
                    v.station.services.add(v);
                    break;
                }
                case "programme": {
                    Programme p = new Programme();
                    p.serviceId = Integer.parseInt(f[1]);
                    String[] hm = f[2].split(":");
                    p.startMinute = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
                    p.minutes = Integer.parseInt(f[3]);
                    p.title = f[4];
                    p.description = f[5];
                    p.videoTags = tags(f, 6);
                    p.audioTags = tags(f, 7);
                    air.programmes.add(p);
                    break;
                }
                case "cas":
                    air.cas = f;
                    break;
                case "bml": case "tvlink": case "softcas": case "rmp":
                    air.readData(f);
                    break;
                default:
                    throw new IllegalStateException("tuner stand-in: unknown line in " + path + ": " + line);
            }
        }
        return air;
    }

    Station station(int physicalChannel) {
        for (Station s : stations) {
            if (s.physicalChannel == physicalChannel) return s;
        }
        return null;
    }

    Service service(int serviceId) {
        for (Station s : stations) {
            for (Service v : s.services) {
                if (v.serviceId == serviceId) return v;
            }
        }
        return null;
    }

    private List<Programme> programmesOf(int serviceId) {
        List<Programme> own = new ArrayList<>();
        for (Programme p : programmes) {
            if (p.serviceId == serviceId) own.add(p);
        }
        return own;
    }

    /** The airings of a service from yesterday to the day after tomorrow, in time order. A service without
     *  programmes of its own carries those of another service of its station (one-seg simulcast). */
    List<Airing> airings(Service service) {
        List<Programme> own = programmesOf(service.serviceId);
        for (int i = 0; own.isEmpty() && i < service.station.services.size(); i++) {
            own = programmesOf(service.station.services.get(i).serviceId);
        }
        own.sort((a, b) -> a.startMinute - b.startMinute);
        List<Airing> out = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);
        for (int d = 0; d < 3; d++) {
            for (int i = 0; i < own.size(); i++) {
                Programme p = own.get(i);
                Airing a = new Airing();
                a.programme = p;
                a.startMs = day.getTimeInMillis() + p.startMinute * 60000L;
                a.endMs = a.startMs + p.minutes * 60000L;
                a.eventId = (day.get(Calendar.DAY_OF_YEAR) * 64 + i) & 0xFFFF;
                out.add(a);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    // ---- data broadcast, TV links, soft CAS

    /** A service's data broadcast: the key groups its pages use (BmlType.KeyGroup bits), its page size, how long receiving it takes. */
    static final class DataBroadcast {
        int serviceId, keyFlags, width, height, receiveMs;
    }

    /** A TV link that a service's data broadcast offers; the expiry is in seconds since 1970 on the local clock, 0 for none. */
    static final class TvLink {
        int serviceId;
        String title, outline, uri;
        long expiry;
    }

    final List<DataBroadcast> dataBroadcasts = new ArrayList<>();
    final List<TvLink> tvLinks = new ArrayList<>();
    /** The dongle's own soft-CAS maker id, and the maker id each transport stream's broadcaster uses. */
    String softCasMakerId;
    final Map<Integer, String> rmpMakerIds = new LinkedHashMap<>();

    private void readData(String[] f) {
        switch (f[0]) {
            case "bml": {
                DataBroadcast b = new DataBroadcast();
                b.serviceId = Integer.parseInt(f[1]);
                b.keyFlags = Integer.parseInt(f[2]);
                b.width = Integer.parseInt(f[3]);
                b.height = Integer.parseInt(f[4]);
                b.receiveMs = Integer.parseInt(f[5]) * 1000;
                dataBroadcasts.add(b);
                break;
            }
            case "tvlink": {
                TvLink l = new TvLink();
                l.serviceId = Integer.parseInt(f[1]);
                l.title = f[2];
                l.outline = f[3];
                l.uri = f[4];
                l.expiry = f[5].isEmpty() ? 0 : LocalDate.parse(f[5]).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
                tvLinks.add(l);
                break;
            }
            case "softcas":
                softCasMakerId = f[1];
                break;
            default: // rmp
                rmpMakerIds.put(Integer.parseInt(f[1]), f[2]);
                break;
        }
    }

    DataBroadcast dataBroadcast(Service service) {
        for (DataBroadcast b : dataBroadcasts) {
            if (service != null && b.serviceId == service.serviceId) return b;
        }
        return null;
    }

    // ---- component tags of a programme line

    /** Field i of a line as component tags (hexadecimal, separated by ","), or null when the line has none. */
    private static int[] tags(String[] f, int i) {
        if (f.length <= i || f[i].trim().isEmpty()) return null;
        String[] hex = f[i].split(",");
        int[] out = new int[hex.length];
        for (int k = 0; k < hex.length; k++) out[k] = Integer.parseInt(hex[k].trim(), 16);
        return out;
    }
}
