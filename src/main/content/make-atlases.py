#!/usr/bin/python3
"""Writes the placeholder atlases that the game reads (libGDX TextureAtlas text + one small page).

Region names come from the built code (string literals that name regions, and names the code
builds from its enums), from art-names.txt (names that data files build; one per line) and from
locations.txt (location identifiers; one per line). Every region points at one solid shape of the
shared page: white squircles, borders and pixels for what the code tints, coloured discs for icons
(colour picked from the name), state colours for a control's states, and words for the language
buttons, whose art is the language's name.

Writes:
  src/main/assets/gameassets/gameatlas.atlas   every name (the main atlas, loaded at start)
  src/main/assets/splash/ui/gameatlas.atlas    the names the splash screen asks for
  src/main/content/location-global-ui/global-ui-1/uiatlas.atlas   names under global/
  src/main/content/location-ui/<location>-1/uiatlas.atlas         names under <location>/
  src/main/content/<rush category>-ui/<identifier>/uiatlas.atlas   names under asm/ or the rush's view
each with its copy of the page image (written with Pillow, Debian's python3-pil).

Run from the project root:  /usr/bin/python3 src/main/content/make-atlases.py
"""
import hashlib
import os
import re

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__)))))
CONTENT = os.path.join(ROOT, 'src/main/content')
ASSETS = os.path.join(ROOT, 'src/main/assets')
PAGE = 'gameatlas.png'
PAGE_W, PAGE_H = 512, 256

LANGUAGES = {'en': 'English', 'es': 'Español', 'fr': 'Français', 'de': 'Deutsch', 'it': 'Italiano',
             'pt': 'Português', 'ru': 'Русский', 'ja': 'Japanese', 'ko': 'Korean', 'zh': 'Chinese',
             'hy': 'Հայերեն', 'tr': 'Türkçe', 'da': 'Dansk', 'nb': 'Norsk'}
RARITIES = ['common', 'rare', 'epic', 'legendary', 'exotic', 'rusted', 'scrap', 'hardened', 'elite',
            'ascendant', 'nuclear', 'juggernaut', 'dominion', 'oblivion', 'immortal', 'ethereal']
SPLASH = ['ui-clean-resources-icon', 'ui-splash-copy-icon', 'ui-splash-gear-icon',
          'ui-settings-small-arrow', 'ui-white-pixel', 'ui-white-squircle-25', 'ui-white-squircle-35',
          'ui-white-squircle-50', 'ui-white-squircle-border-35', 'ui-white-squircle-border-50',
          'ui-white-squircle-top-35', 'ui-white-squircle-bottom-35']

# Discs in these colours tell icons apart; states of a control get their own colours.
PALETTE = [(231, 76, 60), (230, 126, 34), (241, 196, 15), (46, 204, 113), (26, 188, 156),
           (52, 152, 219), (155, 89, 182), (236, 112, 160), (149, 165, 166), (121, 85, 72),
           (0, 121, 107), (63, 81, 181)]
STATES = [('pressed', (30, 90, 160)), ('down', (30, 90, 160)), ('disabled', (150, 150, 150)),
          ('locked', (110, 110, 110)), ('inactive', (150, 150, 150)), ('off', (192, 57, 43)),
          ('selected', (39, 174, 96)), ('active', (39, 174, 96)), ('checked', (39, 174, 96)),
          ('on', (39, 174, 96))]
WHITE = {'white', 'squircle', 'leaf', 'rounded', 'frame', 'panel', 'nameplate', 'background', 'bg', 'card', 'plate'}
PIXEL = {'pixel', 'line', 'gradient', 'shadow', 'pattern', 'glow', 'light', 'divider', 'separator', 'fade'}
BORDER = {'border', 'outline', 'stroke'}
REGION_LITERAL = re.compile(r'"([A-Za-z0-9_./-]*(?:ui|game)[-_][A-Za-z0-9_./-]*)"')
CALL_LITERAL = re.compile(r'(?:getDrawable|obtainDrawable|getRegion|createSprite|newDrawable|obtainNewDrawable|findRegion)\(\s*"([^"]+)"')


def built_sources():
    """The .java files the build compiles: src/main/java and stubs/ less pom.xml's excludes."""
    pom = open(os.path.join(ROOT, 'pom.xml'), encoding='utf-8').read()
    excluded = set(re.findall(r'<exclude>([^<]+)</exclude>', pom))
    for base in ('src/main/java', 'stubs'):
        top = os.path.join(ROOT, base)
        for folder, _, files in os.walk(top):
            for name in files:
                if name.endswith('.java'):
                    path = os.path.join(folder, name)
                    if os.path.relpath(path, top) not in excluded:
                        yield path


def read_list(name):
    path = os.path.join(CONTENT, name)
    if not os.path.exists(path):
        return []
    return [l.strip() for l in open(path, encoding='utf-8') if l.strip() and not l.startswith('#')]


def code_names():
    names, radii = set(), {2, 4, 5, 6, 8, 10, 12, 15, 16, 20, 25, 30, 35, 40, 45, 50, 60, 70, 80, 100}
    for path in built_sources():
        text = open(path, encoding='utf-8', errors='replace').read()
        for pattern in (REGION_LITERAL, CALL_LITERAL):
            for name in pattern.findall(text):
                if re.match(r'[A-Za-z0-9]', name) and '..' not in name and not name.endswith(('-', '/', '_')):
                    names.add(name)
        radii.update(int(r) for r in re.findall(r'Squircle\.get(?:Squircle|Border|SquircleBtm|Leaf)\(\s*(\d+)', text))
    # names the code builds from its enums and numbers
    for r in radii:
        names.update({'ui-white-squircle-%d' % r, 'ui-white-squircle-border-%d' % r,
                      'ui-white-squircle-bottom-%d' % r, 'ui-white-squircle-top-%d' % r, 'ui-white-leaf-%d' % r})
    for lang in LANGUAGES:
        names.update({'ui-lang-' + lang, 'ui-lang-text-' + lang})
    for slot in ['weapon', 'melee', 'head', 'body', 'gloves', 'shoes', 'neck', 'wrist', 'pants', 'belt']:
        names.add('ui-military-slot-' + slot)
    for tier in ['e', 'd', 'c', 'b', 'a', 'aa', 'aaa', 's', 'ss', 'sss']:
        names.add('ui-skin-tier-%s-icon' % tier)
    for rarity in RARITIES:
        names.update({'ui-gear-%s-blueprint-background' % rarity, 'ui-gear-%s-blueprint-roll' % rarity,
                      'ui-shop-blueprint-icon-' + rarity, 'ui-shop-gear-item-card-' + rarity, 'ui-pet-mini-' + rarity})
    for stat in ['hp', 'atk', 'def', 'stun', 'dodge', 'combo', 'regen', 'crit', 'poison', 'life_steal']:
        names.add('ui-missions-%s-en' % stat)
    for part in ['blade', 'battery', 'motor', 'base', 'camera', 'chip', 'controller']:
        names.add('ui-drones-%s-empty-icon' % part)
    for i in range(1, 11):
        names.update({'ui-arena-%d-icon' % i, 'ui-chat-event-tier-%d' % i, 'ui-asm-offer-icon-%d' % i,
                      'asm/ui-slot-%d-item' % i, 'asm/ui-asm-renovation-slot-%d' % i})
    for digit in range(10):
        names.add('ui-pet-card-amount-%d' % digit)
    return names


def colour_of(name):
    last = re.split(r'[-_/]', name.lower())
    for state, colour in STATES:
        if state in last[-2:]:
            return colour
    return PALETTE[int(hashlib.md5(name.encode('utf-8')).hexdigest(), 16) % len(PALETTE)]


def draw_page(path, tiles):
    from PIL import Image, ImageDraw, ImageFont
    image = Image.new('RGBA', (PAGE_W, PAGE_H), (0, 0, 0, 0))
    draw = ImageDraw.Draw(image)
    font = ImageFont.truetype(os.path.join(ASSETS, 'fonts/ttf/Roboto-Regular.ttf'), 15)
    for kind, (x, y, w, h), extra in tiles:
        box = (x, y, x + w - 1, y + h - 1)
        if kind == 'squircle':
            draw.rounded_rectangle(box, radius=16, fill=(255, 255, 255, 255))
        elif kind == 'border':
            draw.rounded_rectangle(box, radius=16, outline=(255, 255, 255, 255), width=6)
        elif kind == 'pixel':
            draw.rectangle(box, fill=(255, 255, 255, 255))
        elif kind == 'disc':
            draw.ellipse(box, fill=extra + (255,), outline=(40, 40, 40, 255), width=2)
        elif kind == 'word':
            draw.rounded_rectangle(box, radius=8, fill=(245, 240, 230, 255))
            draw.text((x + w // 2, y + h // 2), extra, fill=(40, 34, 32, 255), font=font, anchor='mm')
    # premultiplied alpha, as the atlases say (pma:true)
    image.putdata([(r * a // 255, g * a // 255, b * a // 255, a) for r, g, b, a in image.getdata()])
    image.save(path, optimize=True)


def layout():
    """The page's tiles: kind -> (x, y, w, h); discs keyed by colour, words by language."""
    tiles = {'squircle': (0, 0, 48, 48), 'border': (48, 0, 48, 48), 'pixel': (96, 0, 8, 8)}
    colours = PALETTE + [c for _, c in STATES]
    for i, colour in enumerate(dict.fromkeys(colours)):
        tiles[colour] = (112 + (i % 12) * 32, (i // 12) * 32, 32, 32)
    for i, lang in enumerate(LANGUAGES):
        tiles['word-' + lang] = ((i % 4) * 128, 96 + (i // 4) * 32, 120, 28)
    return tiles


def region_of(name, tiles):
    base = name.split('/')[-1]
    words = set(re.split(r'[-_]', base.lower()))
    match = re.match(r'ui-lang-text-(\w+)$', base)
    if match and 'word-' + match.group(1) in tiles:
        return tiles['word-' + match.group(1)], None
    if 'pixel' in words:
        return tiles['pixel'], (2, 2, 2, 2)
    if words & BORDER and words & WHITE:
        return tiles['border'], (18, 18, 18, 18)
    if words & WHITE:
        return tiles['squircle'], (18, 18, 18, 18)
    if words & PIXEL:
        return tiles['pixel'], (2, 2, 2, 2)
    return tiles[colour_of(name)], None


def write_atlas(folder, atlas_name, names, tiles, page_tiles):
    os.makedirs(folder, exist_ok=True)
    lines = [PAGE, 'size:%d,%d' % (PAGE_W, PAGE_H), 'format:RGBA8888', 'filter:Linear,Linear',
             'repeat:none', 'pma:true']
    for name in sorted(names):
        (x, y, w, h), split = region_of(name, tiles)
        lines += [name, 'bounds:%d,%d,%d,%d' % (x, y, w, h)]
        if split:
            lines.append('split:%d,%d,%d,%d' % split)
    with open(os.path.join(folder, atlas_name), 'w', encoding='utf-8') as out:
        out.write('\n'.join(lines) + '\n')
    draw_page(os.path.join(folder, PAGE), page_tiles)


def main():
    tiles = layout()
    page_tiles = []
    for key, bounds in tiles.items():
        if key in ('squircle', 'border', 'pixel'):
            page_tiles.append((key, bounds, None))
        elif isinstance(key, tuple):
            page_tiles.append(('disc', bounds, key))
        else:
            page_tiles.append(('word', bounds, LANGUAGES[key[5:]]))

    locations = read_list('locations.txt')
    names = code_names() | set(read_list('art-names.txt')) | set(SPLASH)
    for location in locations:
        names.update({'global/ui-chat-location-' + location, 'global/ui-rush-event-asm-' + location})
    global_names = {n for n in names if n.startswith('global/')}
    location_names = {l: {n for n in names if n.startswith(l + '/')} for l in locations}
    main_names = names - global_names - set().union(*location_names.values())

    write_atlas(os.path.join(ASSETS, 'gameassets'), 'gameatlas.atlas', main_names, tiles, page_tiles)
    write_atlas(os.path.join(ASSETS, 'splash/ui'), 'gameatlas.atlas', SPLASH, tiles, page_tiles)
    write_atlas(os.path.join(CONTENT, 'location-global-ui/global-ui-1'), 'uiatlas.atlas', global_names, tiles, page_tiles)
    for location in locations:
        write_atlas(os.path.join(CONTENT, 'location-ui', location + '-1'), 'uiatlas.atlas',
                    location_names[location], tiles, page_tiles)
    # The rush events' UI groups (rush-identifiers.txt, <category>-ui/<identifier>): the ASM map's
    # atlas holds the names under asm/, each rush's those under its view (the identifier less its
    # version).
    for group in read_list('rush-identifiers.txt'):
        category, identifier = group.split('/')
        if category.endswith('-ui'):
            prefix = 'asm/' if category == 'asm-ui' else identifier.rsplit('-', 1)[0] + '/'
            write_atlas(os.path.join(CONTENT, category, identifier), 'uiatlas.atlas',
                        {n for n in names if n.startswith(prefix)}, tiles, page_tiles)
    print('%d main, %d global, %s' % (len(main_names), len(global_names),
                                      ', '.join('%d %s' % (len(v), k) for k, v in location_names.items())))


if __name__ == '__main__':
    main()
