#!/usr/bin/python3
"""Writes the placeholder talos exports that the game loads, in the format of the talos stand-in's
export loader (stubs/com/lorbenia/talos/runtime/assets): an assetExport.json listing game assets
(identifier, type, uuid, files, dependencies) beside their files.

  src/main/assets/talos/                          the app's export ("default"): the prefabs, scenes,
                                                  UI skeletons, effects and routines the code asks
                                                  for without naming a collection
  src/main/content/global-talos/global-talos-1/   "global-talos": the avatars' skeletons
  src/main/content/location-talos/desert-1/       "desert": the levels' scenes, the home base and
                                                  the throwing items
  src/main/content/fight-talos/outskirts-1/       "outskirts": the live fight's background prefab
  src/main/content/asm-talos/asm-map-1/           "asm-map": the ASM map's scene, prefabs, skeletons
  src/main/content/rush-talos/..., roadmap-...    the rush events' exports

Objects are plain: solid sprites and Spine skeletons drawn from one small page of colour tiles,
one colour per skin, so that things and their skins tell apart. Each export has one world skeleton
(world units) and one UI skeleton (pixels), which every skeleton asset of the export shares; their
animations, skins, bones, slots and events are the names the built code asks for (string literals
found in the sources, plus the names built from data, listed below), each animation half a second
long. Cutscene skeletons have their own file, because the game reads the skeleton's name.

Run from the project root:  python3 src/main/content/make-talos.py
"""
import importlib.util
import json
import os
import re
import shutil
import struct
import uuid
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__)))))
CONTENT = os.path.join(ROOT, 'src/main/content')
LAYERS = [{'name': n} for n in ('Ground', 'Decoration', 'Default', 'UI', 'Misc')]
PALETTE = [(231, 76, 60), (230, 126, 34), (241, 196, 15), (46, 204, 113), (26, 188, 156),
           (52, 152, 219), (155, 89, 182), (236, 112, 160), (149, 165, 166), (121, 85, 72),
           (0, 121, 107), (63, 81, 181)]

# Names the code builds from data or by concatenation, which no literal shows.
EXTRA_SKINS = ['default', 'scavenger', 'stage-1', 'stage-2', 'stage-3', 'stage-4', 'stage-5', 'customer', 'zombie', 'nomad', 'trader', 'common', 'rare', 'mason', 'glen',
               'characters/extra-worker', 'characters/revenue-rick', 'head/masons-beanie', 'body/orange']
EXTRA_ANIMATIONS = ['idle', 'idle-back', 'walking', 'walking-back', 'work', 'animation', 'appear',
                    'disappear', 'open', 'opening', 'opened', 'loop', 'intro', 'outro', 'show', 'hide',
                    'real-time/idle', 'real-time/walk', 'real-time/run', 'real-time/get-hit',
                    'real-time/shoot', 'real-time/melee', 'real-time/die', 'attack', 'smoke',
                    'prison', 'desert', 'snow', 'volcano', 'japan', 'nuclear']
EXTRA_BONES = ['main', 'main-all', 'target', 'claw0000', 'muzzle-muzzle0000', 'camera-shake']
# The rank badges pin their labels to a bone and slot of these names (AbstractRankBadge).
EXTRA_SLOTS = ['rank-label-regular', 'rank-label']
# The events that animations send, where the code waits for one (the rest of the code's event
# names only play sounds or belong to scenes no placeholder has).
ANIMATION_EVENTS = {'worker-box-appear': ['bounce'], 'worker-box-disappear': ['open', 'worker-appear'],
                    'ship-ground-click': ['worker-appear'], 'chest-appears': ['chest-appears']}


def _sibling(script):
    """A script beside this one, loaded as a module (its main guard keeps it from running)."""
    spec = importlib.util.spec_from_file_location(script.replace('-', '_')[:-3], os.path.join(os.path.dirname(os.path.abspath(__file__)), script))
    module = importlib.util.module_from_spec(spec)
    spec.loader.exec_module(module)
    return module


# The .java files the build compiles, as make-atlases.py lists them; the spine binary's varint,
# string and float writers of make-splash-skeleton.py.
built_sources = _sibling('make-atlases.py').built_sources
_splash = _sibling('make-splash-skeleton.py')
varint, string, f = _splash.varint, _splash.string, _splash.f


def code_names():
    """Animation, skin, bone and slot names that the built code gives as string literals or
    constants: the arguments of the Spine calls that look them up, and the enums whose constants
    name pets' attacks."""
    value = r'("[^"]+"|[A-Z_][A-Z0-9_]*)'
    calls = {
        'animations': [r'(?:setAnimation|addAnimation|playAnimation|findAnimation|setOnAnimationComplete)\(\s*(?:\w+\s*,\s*)?' + value,
                       r'setMix\(\s*' + value + r'\s*,\s*' + value,
                       r'\w*Anim\w*\s*=\s*[^;?]*\?\s*' + value + r'\s*:\s*' + value],
        'skins': [r'(?:findSkin|setSkin|setAndUpdateSkin|setSkinIfPossible)\(\s*' + value],
        'bones': [r'(?:findBone|attachActorToBone|detachActorFromBone|makeBonePressable)\(\s*' + value],
        'slots': [r'findSlot\(\s*' + value],
    }
    found = {kind: set() for kind in calls}
    for path in built_sources():
        text = open(path, encoding='utf-8', errors='replace').read()
        constants = dict(re.findall(r'final\s+String\s+(\w+)\s*=\s*"([^"]+)"', text))
        for kind, regexes in calls.items():
            for regex in regexes:
                for match in re.findall(regex, text):
                    for arg in match if isinstance(match, tuple) else (match,):
                        name = arg.strip('"') if arg.startswith('"') else constants.get(arg)
                        if name:
                            found[kind].add(name)
        found['animations'] |= set(re.findall(r'^\s*[A-Z_]+\("(attack-[a-z-]+)"', text, re.M))
        for array in re.findall(r'(?i)skins\s*=\s*(?:new\s+Array<>\(new\s+String\[\]\s*)?\{([^}]*)\}', text):
            found['skins'] |= set(re.findall(r'"([^"]+)"', array))
    # the mission modes' enemies (MissionEnemies.getSkinForCount: characters/<one of fullSkins>)
    enemies = open(os.path.join(ROOT, 'src/main/java/com/dralevia/zombieoutpost/ui/pages/missions/MissionEnemies.java')).read()
    found['skins'] |= {'characters/' + n for n in re.findall(r'"([^"/]+)"', enemies.split('fullSkins', 1)[1].split('}', 1)[0])}
    found['animations'] |= set(EXTRA_ANIMATIONS)
    found['skins'] |= set(EXTRA_SKINS)
    found['bones'] |= set(EXTRA_BONES) | set(EXTRA_SLOTS)
    found['slots'] |= set(EXTRA_SLOTS)
    return found


def code_skeletons():
    """Skeleton names that the built code asks the app export for: literals or constants handed to
    SpineActor.setFromAssetRepository (one argument), to getAssetOrLoadSync(..., SKELETON) and to the
    rank badges' construct, literals put in variables or maps of spine names, the spine icons of
    the spine label widgets and the spines of the funds' enum."""
    value = r'("[^"]+"|[A-Z_][A-Z0-9_]*)'
    calls = [r'setFromAssetRepository\(\s*' + value + r'\s*\)',
             r'getAssetOrLoadSync\(\s*' + value + r'\s*,\s*GameAssetType\.SKELETON\s*\)',
             r'\.construct\(\s*' + value,
             r'\b(?:file|[a-z]*[Ss]pine\w*|[a-z]*[Ss]keleton\w*)\s*=\s*' + value + r'\s*;',
             r'SPINE\w*\.put\([^,]+,\s*' + value]
    found = set()
    for path in built_sources():
        text = open(path, encoding='utf-8', errors='replace').read()
        constants = dict(re.findall(r'final\s+String\s+(\w+)\s*=\s*"([^"]+)"', text))
        args = [a for regex in calls for a in re.findall(regex, text)]
        if 'SpineLabelWidget' in text or 'NameSpineCountWidget' in text:
            args += re.findall(r'\.iconPath\(\s*' + value, text)
        if 'String getSpine()' in text:
            args += ['"%s"' % n for n in re.findall(r'"([a-z]+(?:-[a-z]+)+)"', text) if not n.startswith('ui-')]
        for arg in args:
            name = arg.strip('"') if arg.startswith('"') else constants.get(arg)
            if name and re.match(r'^[\w-]+$', name):
                found.add(name)
    return found


def data_names():
    """Names that the data builds: character, survivor, chest, specialization and pet skins
    (characters/<name>, peaceful-gear/peaceful-<trade gear>, <slot>/<military skin>, ...), animations
    named by *Anim attributes, pets' attack types, and effects named by *Effect attributes."""
    found = {'skins': set(), 'animations': set(), 'effects': set(), 'skeletons': set(), 'cutscenes': set()}
    data = os.path.join(CONTENT, 'location-globaldata')

    def read(name):
        path = os.path.join(data, name)
        return open(path, encoding='utf-8').read() if os.path.exists(path) else ''
    # the location's characters and survivors, and the ASM map's own (asm-data)
    asm = os.path.join(CONTENT, 'asm-data/asm-map-1')
    for name in re.findall(r'<character\s+name="([^"]+)"', read('characters-1') + read(os.path.join(asm, 'characters.xml'))):
        found['skins'] |= {'characters/' + name, name}
    found['skins'] |= {n.strip() for n in re.findall(r'<survivor\b[^>]*>([^<]+)</survivor>', read('survivors-1') + read(os.path.join(asm, 'survivors.xml')))}
    found['skins'] |= {'peaceful-gear/peaceful-' + n for n in re.findall(r'<item\s+name="([^"]+)"', read('trade-gear-6.0.0'))}
    for name, slot in re.findall(r'<skin\s+name="([^"]+)"[^>]*\bslot="([^"]+)"', read('military-gear-skins-1')):
        found['skins'].add(('weapon' if slot == 'melee' else slot) + '/' + name)
    found['skins'] |= set(re.findall(r'"id":\s*"([^"]+)"', read('pets-1')))
    # the melee animations of the military gear skins (MilitaryGearSkinData: real-time/<meleeAnim>, else real-time/blunt)
    found['animations'] |= {'real-time/' + a for a in re.findall(r'meleeAnim="([^"]+)"', read('military-gear-skins-1'))} | {'real-time/blunt'}
    # the fighters' character skins (characters/<visId> of the fight waves, characters/<rescue enemy id>)
    for folder, _, files in os.walk(os.path.join(CONTENT, 'fight-data')):
        for name in files:
            text = open(os.path.join(folder, name), encoding='utf-8').read()
            found['skins'] |= {'characters/' + n for n in re.findall(r'"visId":\s*"([^"]+)"', text)}
    found['skins'] |= {'characters/' + n for n in re.findall(r'<enemy\s+id="([^"]+)"', read('rescue-enemies-1'))}
    # the drone's skins: <part>/<part id> per drone part, <part>/<part>-default per part type
    for part_id, part in re.findall(r'"id":\s*"([^"]+)",\s*"part":\s*"([^"]+)"', read('drone-parts-1')):
        found['skins'].add(part + '/' + part_id)
    drone_types = open(os.path.join(ROOT, 'src/main/java/com/dralevia/zombieoutpost/data/drones/DronePartType.java')).read()
    found['skins'] |= {t + '/' + t + '-default' for t in re.findall(r'^\s*[A-Z]+\("([a-z]+)"', drone_types, re.M)}
    found['animations'] |= set(re.findall(r'"(?:meleeType|meleeMove)":\s*"([^"]+)"', read('pets-1')))
    # Drone part skins <type>/<part id>, and the default part of each type (<type>/<type>-default).
    found['skins'] |= {t + '/' + t + '-default' for t in re.findall(r'"type":\s*"([^"]+)"', read('drone-balance-1'))}
    found['skins'] |= {t + '/' + i for i, t in re.findall(r'"id":\s*"([^"]+)",\s*"part":\s*"([^"]+)"', read('drone-parts-1'))}
    for folder, _, files in os.walk(CONTENT):
        for name in files:
            if name.endswith(('.py', '.png', '.txt')) or 'talos' in os.path.relpath(folder, CONTENT):
                continue
            text = open(os.path.join(folder, name), encoding='utf-8', errors='replace').read()
            found['skins'] |= set(re.findall(r'\b(?:skin|spineSkinName)"?\s*[=:]\s*"([^"]+)"', text))
            # Fight waves name their fighter's character skin (characters/<visId>).
            found['skins'] |= {'characters/' + n for n in re.findall(r'"visId"\s*:\s*"([^"]+)"', text)}
            found['animations'] |= set(re.findall(r'\b\w*[Aa]nim(?:ation)?"?\s*[=:]\s*"([^"]+)"', text))
            found['effects'] |= set(re.findall(r'\b\w*[Ee]ffect"?\s*[=:]\s*"([^"]+)"', text))
            found['skeletons'] |= set(re.findall(r'\bspine(?:Name|Path)?"?\s*[=:]\s*"([^"]+)"', text))
            found['skeletons'] |= {n.strip() for n in re.findall(r'<spine(?:Name)?>([^<]+)</spine(?:Name)?>', text)}
            found['cutscenes'] |= {n.strip() for n in re.findall(r'<cutscene>([^<]+)</cutscene>', text)}
    return found


# ---- files -------------------------------------------------------------------------------------

def png(width, height, pixel):
    """A plain RGBA PNG; pixel(x, y) gives (r, g, b, a)."""
    rows = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def spine_atlas(page):
    lines = [page, 'size:%d,4' % (4 * len(PALETTE)), 'format:RGBA8888', 'filter:Linear,Linear', 'repeat:none']
    for i in range(len(PALETTE)):
        lines += ['c%d' % i, 'bounds:%d,0,4,4' % (4 * i)]
    return '\n'.join(lines) + '\n'


def spine_page():
    return png(4 * len(PALETTE), 4, lambda x, y: PALETTE[x // 4] + (255,))


def skeleton_json(names, size, animations=None):
    """A skeleton whose every skin puts a tile of its own colour in the "body" slot; a "box" slot
    holds the bounding box that UI actors size themselves by."""
    w, h = size
    bones = [{'name': 'root'}] + [{'name': b, 'parent': 'root'} for b in sorted(names['bones'] - {'root'})]
    slot_names = ['body', 'box'] + sorted(names['slots'] - {'body', 'box'})
    slots = [{'name': s, 'bone': 'root', 'attachment': s} for s in slot_names]

    def body(colour):
        return {'body': {'body': {'path': 'c%d' % colour, 'x': 0, 'y': h / 2, 'width': w, 'height': h}}}
    skins = [{'name': 'default', 'attachments': dict(body(8), box={'box': {
        'type': 'boundingbox', 'vertexCount': 4, 'vertices': [-w / 2, 0, w / 2, 0, w / 2, h, -w / 2, h]}})}]
    for i, skin in enumerate(s for s in sorted(names['skins'] - {'default'}) if not s.endswith(('-', '/'))):
        skins.append({'name': skin, 'attachments': body(i % len(PALETTE))})
    events = sorted({e for sent in ANIMATION_EVENTS.values() for e in sent})
    anims = {}
    for name in sorted(animations if animations is not None else names['animations']):
        if name.endswith(('-', '/')):
            continue  # the head of a name the code completes
        anim = {'slots': {'body': {'attachment': [{'name': 'body'}, {'time': 0.5, 'name': 'body'}]}}}
        if name in ANIMATION_EVENTS:
            anim['events'] = [{'time': 0.25, 'name': e} for e in ANIMATION_EVENTS[name]]
        anims[name] = anim
    return {'skeleton': {'spine': '4.0.64', 'x': -w / 2, 'y': 0, 'width': w, 'height': h},
            'bones': bones, 'slots': slots, 'skins': skins, 'events': {e: {} for e in events}, 'animations': anims}


def skeleton_binary(names, size, animations, positions=None):
    """The same skeleton in spine-libgdx 4.0's binary format (SkeletonBinary), which the rush
    events' spine folders hold (.skel beside its .atlas and .png); positions places bones (x, y)."""
    w, h = size
    positions = positions or {}

    bones = ['root'] + sorted(names['bones'] - {'root'})
    slot_names = ['body', 'box'] + sorted(names['slots'] - {'body', 'box'})
    skins = [n for n in sorted(names['skins'] - {'default'}) if not n.endswith(('-', '/'))]
    anims = [n for n in sorted(animations) if not n.endswith(('-', '/'))]
    events = sorted({e for a in anims for e in ANIMATION_EVENTS.get(a, [])})
    strings = ['body', 'box'] + ['c%d' % i for i in range(len(PALETTE))] + skins + events
    strings = list(dict.fromkeys(strings + [s for s in slot_names if s not in strings]))

    def ref(name):
        return varint(strings.index(name) + 1)

    def region(colour):
        return (varint(0) + b'\x00' + ref('c%d' % colour) + f(0) + f(0) + f(h / 2) + f(1) + f(1) + f(w) + f(h)
                + struct.pack('>i', -1))
    out = struct.pack('>q', 0) + string('4.0.64') + f(-w / 2) + f(0) + f(w) + f(h) + b'\x00'
    out += varint(len(strings)) + b''.join(string(s) for s in strings)
    out += varint(len(bones)) + string('root') + f(0) * 3 + f(1) * 2 + f(0) * 3 + varint(0) + b'\x00'
    for bone in bones[1:]:
        x, y = positions.get(bone, (0, 0))
        out += string(bone) + varint(0) + f(0) + f(x) + f(y) + f(1) * 2 + f(0) * 3 + varint(0) + b'\x00'
    out += varint(len(slot_names))
    for slot in slot_names:
        out += string(slot) + varint(0) + struct.pack('>i', -1) + struct.pack('>i', -1)
        out += (ref(slot) if slot in ('body', 'box') else varint(0)) + varint(0)
    out += varint(0) * 3  # ik, transform and path constraints
    # default skin: the body's tile and the bounding box
    out += varint(2) + varint(0) + varint(1) + ref('body') + region(8)
    out += varint(1) + varint(1) + ref('box') + varint(0) + b'\x01' + varint(4) + b'\x00'
    out += b''.join(f(v) for v in (-w / 2, 0, w / 2, 0, w / 2, h, -w / 2, h))
    out += varint(len(skins))
    for i, skin in enumerate(skins):
        out += ref(skin) + varint(0) * 4 + varint(1) + varint(0) + varint(1) + ref('body') + region(i % len(PALETTE))
    out += varint(len(events))
    for event in events:
        out += ref(event) + varint(0) + f(0) + string(None) + string(None)
    out += varint(len(anims))
    for anim in anims:
        sent = ANIMATION_EVENTS.get(anim, [])
        out += string(anim) + varint(1 + bool(sent))
        out += varint(1) + varint(0) + varint(1) + b'\x00' + varint(2) + f(0) + ref('body') + f(0.5) + ref('body')
        out += varint(0) * 6  # bone, ik, transform, path, deform and draw order timelines
        out += varint(len(sent))
        for event in sent:
            out += f(0.25) + varint(events.index(event)) + varint(0) + f(0) + b'\x00'
    return out


def spine_pack(folder, name, names, size=(120, 120), bones=None):
    """A rush event's skeleton: <name>.skel, <name>.atlas and <name>.png in the folder; bones,
    when given, are its own bones (name to position) in place of the shared ones."""
    full = os.path.join(ROOT, folder)
    os.makedirs(full, exist_ok=True)
    if bones is not None:
        names = dict(names, bones=set(bones))
    with open(os.path.join(full, name + '.skel'), 'wb') as out:
        out.write(skeleton_binary(names, size, names['animations'], bones))
    with open(os.path.join(full, name + '.atlas'), 'w', encoding='utf-8') as out:
        out.write(spine_atlas(name + '.png'))
    with open(os.path.join(full, name + '.png'), 'wb') as out:
        out.write(spine_page())


def sound_bank(folder, name):
    """A header-only sound bank (the audio engine is a stand-in: nothing plays)."""
    full = os.path.join(ROOT, folder)
    os.makedirs(full, exist_ok=True)
    with open(os.path.join(full, name + '.bnk'), 'wb') as out:
        out.write(b'BKHD' + struct.pack('<II', 8, 0x8c) + struct.pack('<I', zlib.crc32(name.encode()) & 0xffffffff))


# ---- objects -----------------------------------------------------------------------------------

def go(name, *children, x=0, y=0, sx=None, sy=None, active=True, comps=()):
    transform = {'type': 'TransformComponent', 'position': {'x': x, 'y': y}}
    if sx is not None:
        transform['scale'] = {'x': sx, 'y': sy if sy is not None else sx}
    obj = {'name': name, 'components': [transform] + list(comps), 'children': list(children)}
    if not active:
        obj['active'] = False
    return obj


def spine(asset, skin=None, animation='idle', layer='Default'):
    comp = {'type': 'SpineRendererComponent', 'asset': asset, 'sortingLayer': layer}
    if skin:
        comp['skin'] = skin
    if animation:
        comp['animation'] = animation
    return comp


def sprite(asset, w=1, h=1, layer='Default', colour=None):
    comp = {'type': 'SpriteRendererComponent', 'asset': asset, 'size': {'x': w, 'y': h}, 'sortingLayer': layer}
    if colour:
        comp['color'] = colour
    return comp


def particle(asset):
    return {'type': 'ParticleComponent', 'asset': asset, 'sortingLayer': 'Misc'}


def data(**props):
    out = []
    for name, value in props.items():
        kind = 'boolean' if isinstance(value, bool) else 'float' if isinstance(value, (int, float)) else \
            'vector2' if isinstance(value, tuple) else 'string'
        out.append({'name': name, 'type': kind, 'value': {'x': value[0], 'y': value[1]} if kind == 'vector2' else value})
    return {'type': 'DataComponent', 'properties': out}


def routine_props():
    return {'type': 'RoutineRendererComponent', 'properties': [
        {'name': 'facing', 'type': 'boolean', 'value': True}, {'name': 'velocity', 'type': 'float', 'value': 0},
        {'name': 'attacking', 'type': 'boolean', 'value': False}, {'name': 'onfire', 'type': 'boolean', 'value': False}]}


def effect(colour, rate=8, life=0.6, speed=1, size=0.3):
    return {'emitters': [{'name': 'main', 'sprite': 'particle', 'duration': 1, 'continuous': True, 'rate': rate,
                          'life': life, 'speed': speed, 'spread': 60, 'size': size, 'endSize': size / 3,
                          'colors': [{'color': colour + 'ff', 'pos': 0}, {'color': colour + '00', 'pos': 1}]}]}


def delay_routine(seconds=0.3):
    return {'nodes': [{'type': 'RoutineExecutorNode', 'steps': [{'action': 'delay', 'duration': seconds}]}]}


class Export:
    """One export folder: its assets, their files and the skeletons they share."""

    def __init__(self, folder, identifier, names):
        self.folder = os.path.join(ROOT, folder)
        self.identifier = identifier
        self.names = names
        self.assets = []
        self.files = {}
        self.by_name = {}

    def add(self, identifier, kind, files, deps=()):
        entry = {'identifier': identifier, 'type': kind,
                 'uuid': str(uuid.uuid5(uuid.NAMESPACE_URL, 'talos/%s/%s/%s' % (self.identifier, kind, identifier))),
                 'files': files, 'dependencies': [self.by_name[d]['uuid'] for d in deps]}
        self.assets.append(entry)
        self.by_name[(identifier, kind)] = entry
        self.by_name[identifier + '/' + kind] = entry
        return entry

    def _deps_of(self, obj):
        kinds = {'SpineRendererComponent': 'SKELETON', 'SpriteRendererComponent': 'SPRITE',
                 'ParticleComponent': 'VFX', 'PaintSurfaceComponent': 'SPRITE'}
        deps = []
        for comp in obj['components']:
            if comp['type'] in kinds:
                deps.append((comp['asset'], kinds[comp['type']]))
        for child in obj['children']:
            deps += self._deps_of(child)
        return [d for i, d in enumerate(deps) if d not in deps[:i]]

    def _tree(self, identifier, kind, folder, obj):
        path = '%s/%s.json' % (folder, identifier)
        self.files[path] = json.dumps(obj, indent=1)
        for asset, dep_kind in self._deps_of(obj):
            if (asset, dep_kind) not in self.by_name:
                raise SystemExit('%s %s uses %s %s, which export %s lacks' % (kind, identifier, dep_kind, asset, self.identifier))
        self.add(identifier, kind, [path], [a + '/' + k for a, k in self._deps_of(obj)])

    def prefab(self, obj, identifier=None):
        self._tree(identifier or obj['name'], 'PREFAB', 'prefabs', obj)

    def scene(self, obj):
        self._tree(obj['name'], 'SCENE', 'scenes', obj)

    def skeletons(self, kind, size, *identifiers):
        path = 'spines/%s.json' % kind
        if path not in self.files:
            self.files[path] = json.dumps(skeleton_json(self.names, size), separators=(',', ':'))
            self.files['spines/skeleton.atlas'] = spine_atlas('skeleton.png')
            self.files['spines/skeleton.png'] = spine_page()
        for identifier in identifiers:
            self.add(identifier, 'SKELETON', [path, 'spines/skeleton.atlas'])

    def cutscene(self, identifier):
        """A skeleton of its own file (the game reads its name) with one animation."""
        path = 'spines/%s.json' % identifier
        plain = {'bones': set(), 'slots': set(), 'skins': set()}
        self.files[path] = json.dumps(skeleton_json(plain, (720, 1280), ['animation']), separators=(',', ':'))
        self.files['spines/skeleton.atlas'] = spine_atlas('skeleton.png')
        self.files['spines/skeleton.png'] = spine_page()
        self.add(identifier, 'SKELETON', [path, 'spines/skeleton.atlas'])

    def sprite(self, identifier, colour, width=4, height=4, pixel=None):
        path = 'sprites/%s.png' % identifier
        self.files[path] = png(width, height, pixel or (lambda x, y: colour + (255,)))
        self.add(identifier, 'SPRITE', [path])

    def vfx(self, identifier, colour='ffffff'):
        if ('particle', 'SPRITE') not in self.by_name:
            self.sprite('particle', (255, 255, 255))
        path = 'vfx/%s.json' % identifier
        self.files[path] = json.dumps(effect(colour))
        self.add(identifier, 'VFX', [path], ['particle/SPRITE'])

    def routine(self, identifier, body=None):
        path = 'routines/%s.json' % identifier
        self.files[path] = json.dumps(body or delay_routine())
        self.add(identifier, 'ROUTINE', [path])

    def write(self):
        if os.path.isdir(self.folder):
            shutil.rmtree(self.folder)
        for path, body in self.files.items():
            full = os.path.join(self.folder, path)
            os.makedirs(os.path.dirname(full), exist_ok=True)
            with open(full, 'wb') as out:
                out.write(body if isinstance(body, bytes) else body.encode('utf-8'))
        with open(os.path.join(self.folder, 'assetExport.json'), 'w', encoding='utf-8') as out:
            out.write('{"talosIdentifier": %s,\n "sceneData": %s,\n "gameAssets": [\n  ' % (
                json.dumps(self.identifier), json.dumps({'sceneLayers': LAYERS})))
            out.write(',\n  '.join(json.dumps(a) for a in self.assets))
            out.write('\n ]\n}\n')


WORLD = (1, 1.6)     # a person, in world units
UI = (120, 120)      # a UI spine, in pixels
# Effect children of a character (CharacterGOWrapper.PREFIXES, Worker's p-*-effect-*), off until
# gear switches one on.
EFFECT_SLOTS = ['head-effect', 'weapon-effect', 'melee-effect', 'p-head-effect', 'p-hand-effect',
                'p-accessory-effect', 'p-body-effect']
# Skeletons of the app export that the UI shows (SpineActor.setFromAssetRepository and the like).
# Cutscenes the code plays by name (CinematicScreen and its kin), besides the levels' <cutscene>.
CUTSCENES = ['intro-cinematic', 'cinematic-2', 'scrapyard-cutscene']
# Skeletons named by enums (besides the literals of the code, found by code_skeletons, and the
# names in data).
UI_SKELETONS = ['arena-crowd', 'arena-desert', 'arena-snow', 'arena-volcano', 'arena-japan', 'arena-nuclear']
# The arena leagues (MissionsManager.Leagues): the scene's background per league, the leaderboard's
# animation per league.
LEAGUE_SCENES = ['Prefab_folsom-yard', 'Prefab_desert', 'Prefab_severskiy', 'Prefab_ussc', 'Prefab_last-sentinel',
                 'Prefab_timeline-r4']


def effect_children():
    return [go(prefix + side, active=False, comps=[particle('vfx-gear')])
            for prefix in EFFECT_SLOTS for side in ('-front', '-back')]


def app_export(names):
    """The app's own export (src/main/assets/talos, collection "default")."""
    e = Export('src/main/assets/talos', 'default', names)
    e.sprite('particle', (255, 255, 255))
    for name, colour in (('vfx-gear', 'f1c40f'), ('vfx-regen', '2ecc71'), ('vfx-lifesteal-debuff', 'c0392b'),
                         ('vfx-lifesteal-regen', 'e84393'), ('bullet', 'f39c12'),
                         ('vfx-BoneFlyout-bounce', 'ecf0f1'), ('vfx-BoneFlyout-longDrop', 'ecf0f1')):
        e.vfx(name, colour)
    # UI effects that pages obtain by name (ParticleActor.obtain): the spinner page, reward icons
    for name in ('spinner-sparkle', 'spinner-sparkle-select', 'arrows-up-vfx'):
        e.vfx(name)
    e.sprite('tip', (241, 196, 15))
    e.sprite('brave-coin', (230, 126, 34))
    e.sprite('seed', (46, 204, 113))
    e.sprite('shovel', (149, 165, 166))
    e.sprite('target', (231, 76, 60))
    e.sprite('tile', (121, 85, 72))
    e.skeletons('world', WORLD, 'people', 'crate', 'worker-box', 'peaceful-profit-change')
    cutscenes = set(CUTSCENES) | names['cutscenes']
    e.skeletons('ui', UI, *sorted((code_skeletons() | names['skeletons'] | set(UI_SKELETONS)) - cutscenes))
    for cutscene in sorted(cutscenes):
        e.cutscene(cutscene)
    e.routine('boink')

    e.prefab(go('all-customers', comps=[spine('people', 'customer')]))
    e.prefab(go('all-workers', *effect_children(), comps=[spine('people', 'characters/mason'), routine_props()]))
    e.prefab(go('character', *effect_children(), comps=[spine('people', 'characters/mason')]))
    e.prefab(go('home-peaceful-maneken', *effect_children(), comps=[spine('people', 'characters/mason')]))
    e.prefab(go('peaceful-profit-change', go('text', y=0.6), go('profit-text', y=0.3),
                comps=[spine('peaceful-profit-change', 'default')]))
    e.prefab(go('zombie', comps=[spine('people', 'zombie')]))
    e.prefab(go('scavengerPrefab', comps=[spine('people', 'scavenger')]))
    e.prefab(go('item-box', comps=[spine('crate', 'default')]))
    e.prefab(go('worker-box', go('worker-box', comps=[spine('worker-box', 'default', None)])))
    for name, asset in (('tip-icon', 'tip'), ('tip-brave-coins', 'brave-coin'), ('tip-seeds', 'seed'),
                        ('tip-shovels', 'shovel'), ('target-icon', 'target')):
        e.prefab(go(name, comps=[sprite(asset, 0.6, 0.6, 'UI')]))
    for name in ('vfx-regen', 'vfx-lifesteal-debuff', 'vfx-lifesteal-regen'):
        e.prefab(go(name, comps=[particle(name)]))
    # the fight worlds (AFightingWorld.loadScene and its subclasses), in pixels
    e.sprite('fight-ground', (120, 110, 100))
    e.skeletons('ui', UI, 'fight-bg')

    def fight_scene(name, *extra, container=()):
        pets = [go('pet%d' % i, x=-420, y=-40 * i) for i in range(1, 5)] + \
               [go('rpet%d' % i, x=420, y=-40 * i) for i in range(1, 5)]
        return go(name, go('ground', y=-150, comps=[sprite('fight-ground', 1440, 300, 'Ground')]),
                  go('container', *container), *pets, *extra)
    slots = [go('left-slot', x=-300), go('right-slot', x=300)]
    bg = go('bg', sx=10, comps=[spine('fight-bg', 'default', 'idle', 'Ground')])
    e.scene(fight_scene('mission-dummy-scene', go('playerSlot', x=-300), go('enemySlot', x=300), container=[go('inner')]))
    e.scene(fight_scene('pvp-scene', go('meslot', x=-300), go('opponentslot', x=300), go('league-backgrounds', *[
        go(league, go('arena-crowd', y=200, sx=4, comps=[spine('arena-crowd', 'default', 'idle', 'Ground')]), active=(i == 0))
        for i, league in enumerate(LEAGUE_SCENES)])))
    e.scene(fight_scene('clan-total-war', *slots, go('arena-desert', sx=10, comps=[spine('arena-desert', 'default', 'animation', 'Ground')])))
    e.scene(fight_scene('library-quest', *slots, container=[bg]))
    e.scene(fight_scene('endless-graveyard', *slots, container=[bg]))
    e.scene(fight_scene('pet-run', go('left-slot', x=-300), container=[go('right-slot', x=300), bg]))
    e.scene(fight_scene('zombie-hunt', *slots, container=[go('zombie-hunt-metro', sx=10, comps=[spine('fight-bg', 'default', 'idle', 'Ground')])]))
    # the things a fight spawns
    e.skeletons('world', WORLD, 'pets', 'tacticals', 'drone', 'pet-smoke')
    e.prefab(go('character-pets', comps=[spine('pets', 'default')]))
    e.prefab(go('all-tacticals', comps=[spine('tacticals', 'default', None)]))
    e.prefab(go('pet-smoke', comps=[spine('pet-smoke', 'default', 'smoke')]))
    e.prefab(go('ui-drone', comps=[spine('drone', 'default')]))
    e.prefab(go('projectile', go('vfx', comps=[particle('bullet')]), go('sprite', comps=[sprite('particle', 0.3, 0.1)])))
    # the arena page's pedestal (ArenaPage.PedestalController), in pixels: the league's background
    # (its animation per league), the top three's character slots with their name labels and pets
    e.skeletons('ui', UI, 'arena-leaderboard')
    e.prefab(go('leaderboard', go('camera', comps=[{'type': 'CameraComponent', 'size': {'x': 1400, 'y': 1000}}]),
                go('leaderboard-bg', sx=10, sy=8, y=-500, comps=[spine('arena-leaderboard', 'default', 'prison', 'UI')]),
                *[go('character-%d' % rank, x=x, y=y, sx=150) for rank, x, y in ((1, 0, 0), (2, -420, -100), (3, 420, -150))],
                *[go('character-%d-text' % rank, x=x, y=y - 80) for rank, x, y in ((1, 0, 0), (2, -420, -100), (3, 420, -150))],
                *[go('animal-%d' % rank, x=x + 140, y=y, sx=100) for rank, x, y in ((1, 0, 0), (2, -420, -100), (3, 420, -150))]))
    # the farm: one tile per field, a child per shown state (FarmTile.State)
    states = [('locked', (90, 90, 90)), ('unlocked', (149, 165, 166)), ('empty', (121, 85, 72)),
              ('growing', (46, 204, 113)), ('ready', (241, 196, 15))]
    for state, colour in states:
        e.sprite('farm-' + state, colour)
    tiles = [go('tile-%d' % i, *[go(state, active=(state == 'locked'), comps=[sprite('farm-' + state, 2, 2, 'Ground')])
                                  for state, _ in states], x=(i % 3 - 1) * 2.2, y=-(i // 3) * 2.2) for i in range(6)]
    e.scene(go('farm', *tiles))
    return e


def level_scene(name, slots=(('water', -3), ('cans', 3)), extra=()):
    """A trade level (World.loadScene, SceneDataParsed): the collision surface, two slots of a main
    spot and two stations each, the workers' spawn, two order spots with their queues, the
    customers' way in and out, the scavenger's points and a zombie spawn area."""
    def station(n, x):
        return go(n, x=x, y=2.6, comps=[sprite('station', 0.9, 0.9)])

    def slot(n, x):
        return go(n, go('main', x=x, y=1.6, comps=[sprite('slot-' + n, 1.8, 0.5, 'Ground')]),
                  station('station1', x - 0.6), station('station2', x + 0.6))

    def order(n, x):
        return go(n, go('tiplocation', x=0.8, y=0.4), go('workerlocation', y=0.9),
                  go('orderqueue', go('queue2', y=-0.8), y=-0.8),
                  x=x, y=-0.5, comps=[sprite('counter', 1.2, 0.5, 'Ground'), data(items='water,cans')])
    return go(name,
              go('ground', comps=[sprite('ground', 24, 12, 'Ground')]),
              go('collision', comps=[{'type': 'PaintSurfaceComponent', 'asset': 'collision', 'size': {'x': 24, 'y': 90}}]),
              go('camera', comps=[{'type': 'CameraComponent', 'size': {'x': 9, 'y': 16}}]),
              go('data', go('customerspawn', x=-10, y=-3), go('customerexit', x=10, y=-3), go('colliders')),
              go('slots', *[slot(n, x) for n, x in slots]),
              go('layout',
                 go('chefspawn', y=1),
                 go('orders', order('order1', -1.5), order('order2', 1.5)),
                 go('scavengerPoint', x=-6, y=-2), go('scavengerSpawn', x=-11, y=-2),
                 go('scavengerExit', x=11, y=-2), go('zombiepoi', x=8, y=3), go('throwlocation', y=-1.5),
                 go('zombiespawnareas', go('area1', x=9, y=3.5, comps=[sprite('zombie-area', 3, 2, 'Ground')]))),
              *extra)


def desert_export(names):
    """The desert's export (location-talos/desert-1, collection "desert"): its two levels, the home
    base and the items that customers throw."""
    e = Export('src/main/content/location-talos/desert-1', 'desert', names)
    e.sprite('collision', None, 24, 90, lambda x, y: (0, 0, 0, 0))
    for sprite_name, colour in (('ground', (222, 184, 135)), ('station', (52, 152, 219)), ('slot-water', (26, 188, 156)),
                                ('slot-cans', (149, 165, 166)), ('counter', (121, 85, 72)), ('zombie-area', (90, 110, 60)),
                                ('molotov', (231, 76, 60)), ('fuel', (241, 196, 15)), ('oil', (44, 62, 80)),
                                ('fire-starter', (230, 126, 34))):
        e.sprite(sprite_name, colour)
    for level in ('desert-1', 'desert-2'):
        e.scene(level_scene(level))
    e.scene(go('home-base', go('ground', comps=[sprite('ground', 12, 6, 'Ground')]),
               go('container', go('character', x=-1.5), go('maneken', x=1.5))))
    for item, asset in (('molotov-prefab', 'molotov'), ('fuel-prefab', 'fuel'), ('oil-prefab', 'oil'),
                        ('fire-starter-prefab', 'fire-starter')):
        e.prefab(go('Prefab_' + item, go('empty', comps=[sprite(asset, 0.4, 0.4)])), item)
    return e


def fight_export(names, location, colour):
    """A live fight location's export (fight-talos/<location>-1): the background tile that
    LiveFightWorld lays out three times side by side (1440 units wide)."""
    e = Export('src/main/content/fight-talos/%s-1' % location, location, names)
    e.sprite('sky', colour)
    e.sprite('road', (120, 110, 100))
    e.prefab(go('root', go('sky', y=400, comps=[sprite('sky', 1440, 800, 'Ground')]),
                go('road', y=-100, comps=[sprite('road', 1440, 200, 'Ground')])))
    return e


# The flagship roadmap's bones, read by name (FlagshipRushExternalPage): buttons that open the
# first event group's rush events, the quest rush (its first rush entry) and the spinner (its
# second).
ROADMAP_BONES = {'button-small-rush-1': (420, 60), 'button-small-rush-2-1': (870, 60)}


def rush_groups(names):
    """The rush events' spine packs (rush-spines, rush-preview, roadmap-spines: the skeletons
    their UIX scenes and previews name; asm-preview: the ASM start dialog's header) and sound
    banks (rush-identifiers.txt)."""
    for folder, skeleton in (('rush-spines/quest-rush-1', 'quest-rush-header'),
                             ('rush-spines/spinner-rush-1', 'spinner-rush-wheel'),
                             ('rush-preview/quest-rush-1', 'rush-preview'),
                             ('rush-preview/spinner-rush-1', 'rush-preview'),
                             ('asm-preview/asm-map-1', 'ui-asm-start-dialog-header'),
                             ('roadmap-spines/flagship-rush-1', 'flagship-rush-roadmap'),
                             ('roadmap-spines/flagship-rush-1', 'flagship-rush-item')):
        spine_pack('src/main/content/' + folder, skeleton, names,
                   bones=ROADMAP_BONES if skeleton == 'flagship-rush-roadmap' else None)
    for folder, bank in (('rush-soundbanks/quest-rush-1-Android', 'QuestRush'),
                         ('rush-soundbanks/spinner-rush-1-Android', 'SpinnerRush'),
                         ('roadmap-soundbanks/flagship-rush-1-Android', 'FlagshipRush'),
                         ('asm-soundbanks/asm-map-1-Android', 'AsmMap')):
        sound_bank('src/main/content/' + folder, bank)
    icon = os.path.join(CONTENT, 'asm-preview/asm-map-1')
    os.makedirs(icon, exist_ok=True)
    with open(os.path.join(icon, 'ui-asm-event-icon.png'), 'wb') as out:
        out.write(png(32, 32, lambda x, y: (230, 126, 34, 255) if 4 <= x < 28 and 4 <= y < 28 else (0, 0, 0, 0)))


def asm_export(names):
    """The ASM map's export (asm-talos/asm-map-1, collection "asm-map"): its level scene with five
    slots, the managers and the boss the ASM code animates, the upgrade currency's character, the
    map's own worker and customer, and the skeletons its dialogs show."""
    e = Export('src/main/content/asm-talos/asm-map-1', 'asm-map', names)
    e.sprite('collision', None, 24, 90, lambda x, y: (0, 0, 0, 0))
    slots = [('slot-%d' % i, x) for i, x in enumerate((-8, -4, 0, 4, 8), 1)]
    for sprite_name, colour in [('ground', (160, 150, 140)), ('station', (52, 152, 219)), ('counter', (121, 85, 72)),
                                ('zombie-area', (90, 110, 60))] + [('slot-' + n, PALETTE[i]) for i, (n, _) in enumerate(slots)]:
        e.sprite(sprite_name, colour)
    e.skeletons('world', WORLD, 'people', 'asm-boss-spine', 'asm-manager', 'rv-uc-spine')
    e.skeletons('ui', UI, 'asm-foreman', 'asm-scout', 'rv-uc-character', 'asm-event-sale', 'asm-shop-offer-bg', 'chest')
    e.prefab(go('asm-worker', comps=[spine('people', 'characters/mason'), routine_props()]))
    e.prefab(go('asm-customer', comps=[spine('people', 'trader')]))
    extra = [go('managers', *[go(m, go('asm-' + m, comps=[spine('asm-manager', 'default')]), x=-6 + 4 * i, y=4.2)
                              for i, m in enumerate(('foreman', 'scout'))]),
             go('boss', go('asm-boss', sx=2, comps=[spine('asm-boss-spine', 'stage-1', 'idle1')]), x=6, y=4),
             go('rw-uc', go('rv-uc-character', comps=[spine('rv-uc-spine', 'default')]), x=-10, y=0),
             go('trw-initial', x=0, y=0.5)]
    e.scene(level_scene('asm-map', slots, extra))
    return e


def main():
    names = code_names()
    for kind, values in data_names().items():
        names.setdefault(kind, set()).update(values)
    for export in (app_export(names), desert_export(names), fight_export(names, 'outskirts', (120, 190, 230)),
                   asm_export(names)):
        export.write()
    rush_groups(names)


if __name__ == '__main__':
    main()
