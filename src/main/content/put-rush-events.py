#!/usr/bin/env python3
"""Puts the content's four rush events into the game server stand-in's state (run it with the
stand-in stopped): for every realm of DATA_DIR/server-state.json (the zone's first realm,
where a new player of the zone joins, when there is none yet), the scheduler's realm config
(entry payloads the calendar and the rush models read, bucket barrier ranks), its calendar
entries and the events the event service lists, each running from an hour ago for three days;
the calendar also holds the next quest, spinner and flagship events, for three days after.

    python3 src/main/content/put-rush-events.py target/run-data
"""
import json, os, sys, time

# scheduler entry id (the flagship's descriptor names the quest and spinner rushes' ids in its
# event groups), event type, the event's payload (the groups of rush-identifiers.txt)
RUSHES = [
    ('quest-rush-1', 'rush', {'viewId': 'quest-rush', 'descriptorId': 'quest-rush-1'}),
    ('spinner-rush-1', 'rush', {'viewId': 'spinner-rush', 'descriptorId': 'spinner-rush-1'}),
    ('asm-rush-1', 'asm', {'mapName': 'asm-map', 'balanceFileName': 'asm-balance',
                           'rewardFileName': 'asm-rewards'}),
    ('flagship-rush-1', 'flagship', {'viewId': 'flagship-rush', 'descriptorId': 'data'}),
]
HOUR = 3600 * 1000
DAY = 24 * HOUR


def main(data_dir):
    path = os.path.join(data_dir, 'server-state.json')
    state = {}
    if os.path.exists(path):
        with open(path) as f:
            state = json.load(f)
    now = int(time.time() * 1000)
    if not state.get('realms'):
        state['realms'] = {'local.home.realm1': {'identifier': 'local.home.realm1', 'zoneId': 'local.home',
                                                 'startDate': now, 'maximumUserCount': 5000}}
    for realm_id, realm in state.get('realms', {}).items():
        entries, calendar, events = [], [], []
        for entry_id, event_type, payload in RUSHES:
            # the spinner's subtype (FlagshipRushController.EventSubtype: '' the default, 'basic')
            # picks its button spine and ticket icon; the other entries' payloads have none
            subtype = {'eventSubtype': ''} if entry_id.startswith('spinner-') else {}
            entries.append({'id': entry_id, 'payload': dict(payload, type=event_type, **subtype)})
            # the running one, and the next one right after it: past the 48 hours in which the
            # client looks ahead for coming rushes, so only the calendar shows it. No next ASM
            # event: the ASM button previews a coming map up to 10 days ahead, and downloading the
            # same map's groups as the running event at the same time fails one of the two
            starts = (now - HOUR,) if event_type == 'asm' else (now - HOUR, now - HOUR + 3 * DAY)
            for n, start in enumerate(starts):
                event_id = '%s-%d' % (entry_id, n + 1)
                calendar.append({'schedulerEntryId': entry_id, 'type': 'TIMED', 'time': start,
                                 'durationMillis': 3 * DAY, 'hidden': False, 'eventId': event_id,
                                 'niceId': event_id})
                if n == 0:
                    events.append({'eventId': event_id, 'eventType': event_type, 'startTime': start,
                                   'endTime': start + 3 * DAY, 'payload': payload})
        realm['config'] = {'timeOffsetSeconds': 0, 'entries': entries,
                           'bucketConfig': [{'id': 'main-rush', 'barrierRankList': [1, 10, 50]},
                                            {'id': 'main-asm', 'barrierRankList': [1, 10, 50]}]}
        realm['calendarEntries'] = calendar
        namespace = state.setdefault('rush', {}).setdefault(realm_id, {'players': {}})
        namespace['events'] = events
        print('realm %s: %d calendar entries, %d events' % (realm_id, len(calendar), len(events)))
    os.makedirs(data_dir, exist_ok=True)
    with open(path, 'w') as f:
        json.dump(state, f, indent=1)


if __name__ == '__main__':
    main(sys.argv[1] if len(sys.argv) > 1 else 'target/run-data')
