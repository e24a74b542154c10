#!/usr/bin/env python3
"""Writes the trading pass worker's plain policy (weights from a fixed seed) and the parity samples
that RickInferenceParityMain checks: each row's expected values are computed here, in float64,
from the same float32 weights and inputs, independently of the Java inference.

Run from the project root: python3 <this file>  (needs numpy)
"""
import json
import math
import os

import numpy as np

INPUT_DIM, HIDDEN_DIM, NUM_LAYERS, BASE_ACTION_DIM = 116, 8, 4, 22
ACTION_DIM = BASE_ACTION_DIM + 1
MIN_WAIT_MS, LN_EPS, LOGDT_BIAS, SIGMA_SCALE = 50, 1e-5, 0.0, 1.0
ILLEGAL_LOGIT, SIGMA_EPS = -1e9, 1e-4
ASSETS = 'src/main/assets/ai/rick'
SAMPLES = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'parity_samples.jsonl')

rng = np.random.default_rng(20240601)
f32 = lambda a: np.asarray(a, dtype=np.float32)

tensors = []  # (name, float32 array)
for layer in range(NUM_LAYERS):
    fan_in = INPUT_DIM if layer == 0 else HIDDEN_DIM
    tensors.append((f'trunk.{4 * layer}.weight', f32(rng.normal(0, 1 / math.sqrt(fan_in), (HIDDEN_DIM, fan_in)))))
    tensors.append((f'trunk.{4 * layer}.bias', f32(rng.normal(0, 0.1, HIDDEN_DIM))))
    tensors.append((f'trunk.{4 * layer + 1}.weight', f32(1 + rng.normal(0, 0.1, HIDDEN_DIM))))
    tensors.append((f'trunk.{4 * layer + 1}.bias', f32(rng.normal(0, 0.1, HIDDEN_DIM))))
tensors.append(('action_head.weight', f32(rng.normal(0, 0.5, (ACTION_DIM, HIDDEN_DIM)))))
tensors.append(('action_head.bias', f32(rng.normal(0, 0.1, ACTION_DIM))))
tensors.append(('delay_head.weight', f32(rng.normal(0, 0.2, (2, HIDDEN_DIM)))))
# Row 0 is the mean of log seconds (about 0.5 s), row 1 the raw spread.
tensors.append(('delay_head.bias', f32([math.log(0.5), -1.0])))
mean, std = f32(np.zeros(INPUT_DIM)), f32(np.full(INPUT_DIM, 4.0))

index, offset = [], 0
for name, values in tensors:
    index.append({'name': name, 'offset_floats': offset, 'length_floats': int(values.size), 'shape': list(values.shape)})
    offset += values.size
meta = {
    'format_version': 'rick_policy_v1',
    'network': {'input_dim': INPUT_DIM, 'hidden_dim': HIDDEN_DIM, 'num_layers': NUM_LAYERS, 'action_dim': ACTION_DIM,
                'base_action_dim': BASE_ACTION_DIM, 'noop_action_id': ACTION_DIM - 1, 'min_wait_ms': MIN_WAIT_MS,
                'layer_norm_eps': LN_EPS},
    'normalizer': {'mean': mean.tolist(), 'std': std.tolist()},
    'delay_calibration': {'logdt_bias': LOGDT_BIAS, 'sigma_scale': SIGMA_SCALE},
    'weights': {'total_floats': offset, 'tensors': index},
}
os.makedirs(ASSETS, exist_ok=True)
with open(os.path.join(ASSETS, 'policy_v1_meta.json'), 'w') as out:
    json.dump(meta, out, indent=1)
    out.write('\n')
with open(os.path.join(ASSETS, 'policy_v1_weights.bin'), 'wb') as out:
    out.write(np.concatenate([v.ravel() for _, v in tensors]).astype('<f4').tobytes())

w = {name: values.astype(np.float64) for name, values in tensors}
gelu = np.vectorize(lambda x: 0.5 * x * (1 + math.erf(x / math.sqrt(2))))


def infer(features, mask, elapsed_ms):
    x = features.astype(np.float64)
    x[0] = math.log1p(max(elapsed_ms, 0.0) / 1000.0)
    h = (x - mean) / std
    for layer in range(NUM_LAYERS):
        h = w[f'trunk.{4 * layer}.weight'] @ h + w[f'trunk.{4 * layer}.bias']
        h = (h - h.mean()) / math.sqrt(h.var() + LN_EPS)
        h = gelu(h * w[f'trunk.{4 * layer + 1}.weight'] + w[f'trunk.{4 * layer + 1}.bias'])
    logits = w['action_head.weight'] @ h + w['action_head.bias']
    allowed = np.append(mask == 1, True)
    logits = np.where(allowed, logits, ILLEGAL_LOGIT)
    mu_raw, sigma_raw = w['delay_head.weight'] @ h + w['delay_head.bias']
    mu = mu_raw + LOGDT_BIAS
    sigma = max(SIGMA_SCALE * (math.log1p(math.exp(sigma_raw)) + SIGMA_EPS), SIGMA_EPS)
    wait_ms = max(int(math.floor(math.exp(mu) * 1000.0 + 0.5)), MIN_WAIT_MS)
    return {'action_id_argmax': int(np.argmax(logits)), 'masked_logits': [round(float(v), 6) for v in logits],
            'mu_logdt': round(float(mu), 6), 'sigma_logdt': round(float(sigma), 6), 'wait_ms_det': wait_ms}


with open(SAMPLES, 'w') as out:
    for row in range(32):
        features = f32(np.round(rng.uniform(0, 12, INPUT_DIM), 3))
        # Every fifth row masks all base actions, leaving only the no-op.
        mask = np.zeros(BASE_ACTION_DIM, dtype=np.int64) if row % 5 == 4 else rng.integers(0, 2, BASE_ACTION_DIM)
        elapsed_ms = float(rng.integers(0, 5000))
        out.write(json.dumps({'features': [round(float(v), 3) for v in features], 'action_mask': mask.tolist(),
                              'elapsed_since_last_action_ms': elapsed_ms,
                              'expected': infer(features, mask, elapsed_ms)}) + '\n')
